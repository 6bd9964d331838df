package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.ChangePasswordViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands ChangePasswordPresenter sends to its view.
 */
class `ChangePasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ChangePasswordViewState()
}
