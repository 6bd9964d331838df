package listeners;

/**
 * Told when the device loses or regains network access, so sync can pause or resume.
 */
public interface SyncListener {

    void onNetworkLost();

    void onNetworkAvailable();
}
