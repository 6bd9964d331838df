/*
 * Gives Moxy the view state for this presenter and builds a new LinkGitHubAccountViewState on each
 * getViewState call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.LinkGitHubAccountViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `IntroductoryOfferFreeForStudentsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = LinkGitHubAccountViewState()
}
