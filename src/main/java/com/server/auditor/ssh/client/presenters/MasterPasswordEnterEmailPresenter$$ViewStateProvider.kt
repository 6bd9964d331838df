package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.MasterPasswordEnterEmailViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to MasterPasswordEnterEmailView for this presenter.
 */
class `MasterPasswordEnterEmailPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = MasterPasswordEnterEmailViewState()
}
