package common;

/**
 * A screen that closes itself with a message when it comes back and finds its data gone.
 */
public interface ErrorMessage {

    void onResumeCheckAdded();
}
