package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.contracts.TwoFactorPasswordViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to TwoFactorPasswordView for this presenter.
 */
class `TwoFactorPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TwoFactorPasswordViewState()
}
