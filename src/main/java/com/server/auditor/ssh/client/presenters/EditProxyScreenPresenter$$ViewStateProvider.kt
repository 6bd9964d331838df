package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.IdentityProxyViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to IdentityProxyView for this presenter.
 */
class `EditProxyScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = IdentityProxyViewState()
}
