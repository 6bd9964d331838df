/*
 * Callable that passes its stored keep-open, collapsed and animate flags to the dialog presenter's
 * applyOptions when invoked.
 */
package com.server.auditor.ssh.client.fragments.connection

class ConnectionOptionsApplier(
    private val dialog: NewConnectionFlowDialog,
    private val keepOpen: Boolean,
    private val collapsed: Boolean,
    private val animate: Boolean
) : () -> Unit {

    override fun invoke() {
        dialog.presenter.applyOptions(keepOpen, collapsed, animate)
    }
}
