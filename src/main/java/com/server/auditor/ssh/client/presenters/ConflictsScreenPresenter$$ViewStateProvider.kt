package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ConflictResolutionView
import com.server.auditor.ssh.client.contracts.ConflictResolutionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to the conflicts screen.
 */
class `ConflictsScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ConflictResolutionViewState<ConflictResolutionView>()
}
