/*
 * Callable that passes the root view of the dialog's binding to the dialog class's refreshLayout.
 */
package com.server.auditor.ssh.client.fragments.connection

class RootLayoutRefresher(private val dialog: NewConnectionFlowDialog) : () -> Unit {

    private fun refreshRoot() {
        NewConnectionFlowDialog.refreshLayout(dialog.binding.root)
    }

    override fun invoke() {
        refreshRoot()
    }
}
