package app.hosts

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Reports the failure through the callback, so the caller always receives an error message.
 */
private fun shareGroupError(callback: GroupSharingService.SharingCallback, error: Throwable) {
        callback.onError(
            // Fall back to a generic error text when the error has no message
            error.message
                ?: TermiusApplication.getInstance().getString(R.string.unknown_error_happened_while_sharing)
        )
    }
