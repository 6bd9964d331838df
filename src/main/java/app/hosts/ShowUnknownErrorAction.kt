/*
 * Sends the app's generic sharing-error string to the sharing callback's onError each time run is
 * called.
 */
package app.hosts

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

class ShowUnknownErrorAction(private val callback: GroupSharingService.SharingCallback) {

    fun run() {
        val unknownErrorText = TermiusApplication.getInstance()
            .getString(R.string.unknown_error_happened_while_sharing)
        callback.onError(unknownErrorText)
    }
}
