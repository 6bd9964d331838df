/*
 * Subclasses handle synced ids in onSyncedId; startSync asks the shared dependency container for a
 * full sync.
 */
package app.snippet.picker;

import app.di.DependencyContainer;

public abstract class SyncController {


    public abstract void onSyncedId(long syncedId);

    public void startSync() {
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
    }
}
