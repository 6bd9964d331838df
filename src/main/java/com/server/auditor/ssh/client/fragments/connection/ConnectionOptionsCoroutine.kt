package com.server.auditor.ssh.client.fragments.connection

class ConnectionOptionsCoroutine(
    private val collapsed: Boolean,
    private val dialog: NewConnectionFlowDialog,
    private val keepOpen: Boolean,
    private val animate: Boolean
) {

    /**
     * Options are applied only after a collapse; when already collapsed, nothing runs and the
     * options are never applied.
     */
    fun run() {
        if (!collapsed) {
            dialog.binding.stateView.collapse(ConnectionOptionsApplier(dialog, keepOpen, collapsed, animate))
        }
    }
}
