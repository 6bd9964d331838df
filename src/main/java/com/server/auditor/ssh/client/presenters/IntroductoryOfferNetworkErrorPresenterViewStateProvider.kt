/*
 * Gives Moxy a new RetryRequestViewState to act as the view state of
 * IntroductoryOfferNetworkErrorPresenter, buffering its commands for attached views.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.RetryRequestViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `IntroductoryOfferNetworkErrorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = RetryRequestViewState()
}
