/*
 * Decides whether a full sync is needed for a version and item key, and reports the decision
 * through FullSyncCallback. When shouldCheckRemote is false, the repository is not queried and the
 * result is always a skip.
 */
package team.member

import analytics.Analytics
import app.sync3.MultiKeyDBRepository
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class FullSyncTrigger(
    private val multiKeyDBRepository: MultiKeyDBRepository,
    private val avoAnalytics: Analytics,
    private val syncServiceHelper: SyncServiceHelper,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: FullSyncCallback
) {

    interface FullSyncCallback {
        fun onFullSyncSkipped()
        fun onFullSyncStarted()
    }

    suspend fun startSyncIfNeeded(version: Long, newItemKey: String, shouldCheckRemote: Boolean) {
        val needFullSync =  if (!shouldCheckRemote) false
                            else withContext(ioDispatcher) {
                                    multiKeyDBRepository.checkSyncRequired(version, newItemKey)
                                }

        if (needFullSync) {
            // Analytics and the sync start happen before onFullSyncStarted, so the callback runs
            // after the sync has been requested.
            avoAnalytics.logFullSyncRequested()
            syncServiceHelper.startFullSync()
            callback.onFullSyncStarted()
        } else {
            callback.onFullSyncSkipped()
        }
    }
}
