package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.ChangeEmailViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands ChangeEmailPresenter sends to its view.
 */
class `ChangeEmailPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ChangeEmailViewState()
}
