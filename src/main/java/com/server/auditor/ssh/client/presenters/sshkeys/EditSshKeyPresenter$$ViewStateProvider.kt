package com.server.auditor.ssh.client.presenters.sshkeys

import com.server.auditor.ssh.client.contracts.KeyEditViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to KeyEditView for this presenter.
 */
class `EditSshKeyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = KeyEditViewState()
}
