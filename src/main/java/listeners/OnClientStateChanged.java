package listeners;

/**
 * The state of an SSH client's connection: connected, closed, or failed with the engine's failure
 * type, the remote exit status and the error text.
 */
public interface OnClientStateChanged {

    void onConnected();

    void onDisconnected();

    void onFailed(int failType, int exitStatus, String exception);
}
