package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.SignUpEnterEmailViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands SignUpEnterEmailPresenter sends to its view.
 */
class `SignUpEnterEmailPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SignUpEnterEmailViewState()
}
