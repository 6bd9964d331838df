// Stands in for the terminal library's session state listener. A terminal session calls it on the main thread.
package sessionstate;

public interface SessionStateListener {

    void onConnect();

    void onDisconnect();

    /**
     * status: TerminalSession.STATUS_*; exitStatus: the remote command's exit status, 0 when none.
     */
    void onFailed(int status, int exitStatus, String errorMessage);

    void onMetadataUpdate();

    void onPause();

    void onResume();
}
