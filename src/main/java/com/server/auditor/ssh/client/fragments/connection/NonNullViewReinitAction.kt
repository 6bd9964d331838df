/*
 * Callable that reinitializes the dialog with the captured state only if the view passed at
 * construction was non-null; otherwise invoking it does nothing.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.view.View
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowCallback

class NonNullViewReinitAction(
    private val view: View?,
    private val dialog: NewConnectionFlowDialog,
    private val state: ConnectionFlowCallback
) : () -> Unit {

    private fun reinitIfNotNull() {
        if (view != null) {
            dialog.reinitialize(state)
        }
    }

    override fun invoke() {
        reinitIfNotNull()
    }
}
