package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.WelcomeViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands WelcomeScreenPresenter sends to its view.
 */
class `WelcomeScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = WelcomeViewState()
}
