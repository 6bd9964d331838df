package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.SimpleActionsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that records commands sent to SimpleActionsView, so they can be replayed when a view
 * reattaches.
 */
class `UpdateInfoPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SimpleActionsViewState()
}
