/*
 * Moxy view state provider for EnabledOpenAiPresenter; each getViewState call creates a new
 * ClosableFlowViewState.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ClosableFlowViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EnabledOpenAiPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ClosableFlowViewState()
    }
}
