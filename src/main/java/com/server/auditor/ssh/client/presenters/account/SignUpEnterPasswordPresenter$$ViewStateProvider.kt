package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.SignUpEnterPasswordViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to SignUpEnterPasswordView for this presenter.
 */
class `SignUpEnterPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SignUpEnterPasswordViewState()
}
