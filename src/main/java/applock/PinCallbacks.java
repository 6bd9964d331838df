/*
 * Callback contract that reports timeouts, error messages, attempt counts and state changes.
 */
package applock;

public interface PinCallbacks {

    void onTimeout(long duration);

    void onError(String error);

    void onAttemptsChanged(int attempts);

    void onStateChanged(int state);
}
