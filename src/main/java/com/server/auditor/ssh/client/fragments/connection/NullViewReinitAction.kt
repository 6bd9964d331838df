/*
 * Counterpart of NonNullViewReinitAction: invoking it reinitializes the dialog with the captured
 * state only when the view passed in was null.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.view.View
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowCallback

class NullViewReinitAction(
    private val view: View?,
    private val dialog: NewConnectionFlowDialog,
    private val state: ConnectionFlowCallback
) : () -> Unit {

    private fun reinitIfNull() {
        if (view == null) {
            dialog.reinitialize(state)
        }
    }

    override fun invoke() {
        reinitIfNull()
    }
}
