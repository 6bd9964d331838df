package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to TwoFactorCodeView for this presenter.
 */
class `LoginRequireTwoFactorCodePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TwoFactorCodeViewState()
}
