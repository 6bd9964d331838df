package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.contracts.ConfigureTotpViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to ConfigureTotpView for this presenter.
 */
class `ConfigureTotpPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ConfigureTotpViewState()
}
