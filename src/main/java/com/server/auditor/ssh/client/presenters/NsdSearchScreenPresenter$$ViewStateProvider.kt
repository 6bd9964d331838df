/*
 * Supplies Moxy with a new SuggestionsViewState on each call, serving as the view state for
 * NsdSearchScreenPresenter.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.SuggestionsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `NsdSearchScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SuggestionsViewState()
}
