package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.SignInEnterPasswordViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to SignInEnterPasswordView for this presenter.
 */
class `SignInEnterPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SignInEnterPasswordViewState()
}
