package syncservice

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * Turns sync on for a session: on starts a full sync; off leaves the sync service idle.
 */
class SyncServiceHelper2(private val syncServiceHelper: SyncServiceHelper) {

    fun setSyncEnabled(enabled: Boolean) {
        if (enabled) {
            syncServiceHelper.startFullSync()
        }
    }
}
