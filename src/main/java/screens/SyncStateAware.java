package screens;

/**
 * A screen that reloads its content when the sign-in or sync state changes.
 */
public interface SyncStateAware {

    void onSyncStateChanged();
}
