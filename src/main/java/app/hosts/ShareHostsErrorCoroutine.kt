package app.hosts

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Same fallback as the group error path, but typed to Exception for host sharing.
 */
internal fun shareHostsError(callback: GroupSharingService.SharingCallback, error: Exception) {
        callback.onError(
            // Fall back to a generic error text when the error has no message
            error.message
                ?: TermiusApplication.getInstance().getString(R.string.unknown_error_happened_while_sharing)
        )
    }
