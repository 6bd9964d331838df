package multikey

import app.di.DependencyContainer
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * Sends the keychain's changes to the account once a key was changed or deleted; without a helper
 * of its own it uses the app's.
 */
class MultiKeyUi(private val syncServiceHelper: SyncServiceHelper?) {

    fun syncChanges() {
        (syncServiceHelper ?: DependencyContainer.getInstance().syncServiceHelper).startFullSync()
    }
}
