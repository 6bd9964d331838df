package crypto;

/**
 * Called once when an asynchronous crypto step has succeeded.
 */
public interface SuccessCallback {
    void onSuccess();
}
