/*
 * Gives Moxy a new RetryFlowViewState as the view state of
 * IntroductoryOfferServiceUnavailablePresenter, which keeps its commands for views that attach
 * later.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.RetryFlowViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `IntroductoryOfferServiceUnavailablePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = RetryFlowViewState()
}
