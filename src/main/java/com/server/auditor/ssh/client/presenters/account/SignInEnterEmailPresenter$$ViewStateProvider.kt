package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.SignInEnterEmailViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands SignInEnterEmailPresenter sends to its view.
 */
class `SignInEnterEmailPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SignInEnterEmailViewState()
}
