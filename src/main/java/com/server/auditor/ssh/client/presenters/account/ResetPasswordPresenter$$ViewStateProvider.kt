package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.ResetPasswordViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands ResetPasswordPresenter sends to its view.
 */
class `ResetPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ResetPasswordViewState()
}
