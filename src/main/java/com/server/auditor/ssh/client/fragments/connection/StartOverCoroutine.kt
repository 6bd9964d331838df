/*
 * Stores the connection type in NewConnectionFlowQueue for a start over, then finishes the
 * dialog's activity with no enter animation and a fade-out exit. With no activity attached, only
 * the store happens.
 */
package com.server.auditor.ssh.client.fragments.connection

import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue
import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection
import com.server.auditor.ssh.client.R

class StartOverCoroutine(
    private val connection: TypeOfCurrentConnection,
    private val dialog: NewConnectionFlowDialog
) {

    fun run() {
        NewConnectionFlowQueue.setStartOverConnectionType(connection)
        dialog.activity?.finish()
        dialog.activity?.overridePendingTransition(0, R.anim.fadeout)
    }
}
