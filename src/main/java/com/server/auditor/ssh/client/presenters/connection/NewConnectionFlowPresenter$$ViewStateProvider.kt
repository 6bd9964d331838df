package com.server.auditor.ssh.client.presenters.connection

import com.server.auditor.ssh.client.contracts.connection.NewConnectionFlowDialogViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to NewConnectionFlowDialogView for this presenter.
 */
class `NewConnectionFlowPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = NewConnectionFlowDialogViewState()
}
