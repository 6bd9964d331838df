/*
 * Stateless factory whose every invocation builds a fresh NewConnectionFlowPresenter, so no two
 * callers share one.
 */
package com.server.auditor.ssh.client.fragments.connection

import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter

object PresenterFactory : () -> NewConnectionFlowPresenter {

    override fun invoke(): NewConnectionFlowPresenter {
        return NewConnectionFlowPresenter()
    }
}
