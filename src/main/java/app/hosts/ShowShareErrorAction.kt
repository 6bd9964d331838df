/*
 * Passes a sharing failure to the callback, using the exception's message or, when that is null,
 * the app's generic sharing-error string.
 */
package app.hosts

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

class ShowShareErrorAction(
    private val callback: GroupSharingService.SharingCallback,
    private val error: Exception,
) {

    fun run() {
        val errorText = error.message ?: TermiusApplication.getInstance()
            .getString(R.string.unknown_error_happened_while_sharing)
        callback.onError(errorText)
    }
}
