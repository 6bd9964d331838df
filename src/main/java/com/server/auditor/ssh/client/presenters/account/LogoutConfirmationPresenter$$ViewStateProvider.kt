package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.LogoutConfirmationViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to LogoutConfirmationView for this presenter.
 */
class `LogoutConfirmationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = LogoutConfirmationViewState()
}
