package app.history

import app.sync3.BackupPromoEmailRepository
import app.sync3.BackupPromoEmailRepository.SyncResult
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Asks the server for the mail with the desktop app's link and tells the listener how the ask went: started,
 * then success or an error with its message, then finished.
 */
class SyncController(
    private val repository: BackupPromoEmailRepository,
    private val listener: Listener
) {

    interface Listener {
        fun onSyncStarted()
        fun onSyncProgress(progress: Int)
        fun onSyncSuccess()
        fun onSyncError(errorMessage: String)
        fun onSyncFinished()
    }

    suspend fun runSync() {
        listener.onSyncStarted()
        val context = TermiusApplication.getAppContext()
        when (val result = repository.sendBackupPromoEmail()) {
            SyncResult.Success -> listener.onSyncSuccess()
            is SyncResult.Failed -> listener.onSyncError(result.message)
            is SyncResult.ThrottlingError ->
                listener.onSyncError(context.getString(R.string.backup_sync_email_throttled, result.seconds))
            SyncResult.NetworkError -> listener.onSyncError(context.getString(R.string.backup_sync_email_network_error))
            else -> listener.onSyncError(context.getString(R.string.backup_sync_email_error))
        }
        listener.onSyncFinished()
    }
}
