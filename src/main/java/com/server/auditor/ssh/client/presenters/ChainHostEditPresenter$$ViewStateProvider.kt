package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ChainingHostViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to ChainingHostView for this presenter.
 */
class `ChainHostEditPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ChainingHostViewState()
}
