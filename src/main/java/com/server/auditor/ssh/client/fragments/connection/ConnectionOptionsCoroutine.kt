package com.server.auditor.ssh.client.fragments.connection

class ConnectionOptionsCoroutine(
    private val collapsed: Boolean,
    private val dialog: NewConnectionFlowDialog,
    private val keepOpen: Boolean,
    private val animate: Boolean
) {

    /**
     * Options are applied after a collapse; when already collapsed, they are applied at once.
     */
    fun run() {
        if (!collapsed) {
            dialog.binding.stateView.collapse(ConnectionOptionsApplier(dialog, keepOpen, collapsed, animate))
        } else {
            ConnectionOptionsApplier(dialog, keepOpen, collapsed, animate)()
        }
    }
}
