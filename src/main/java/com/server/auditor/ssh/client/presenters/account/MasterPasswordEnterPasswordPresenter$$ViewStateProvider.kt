package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.AuthenticationViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to AuthenticationView for this presenter.
 */
class `MasterPasswordEnterPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = AuthenticationViewState()
}
