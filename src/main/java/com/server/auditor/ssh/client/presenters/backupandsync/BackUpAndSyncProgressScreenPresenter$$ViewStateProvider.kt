package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.SimpleActionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to SimpleActionView for this presenter.
 */
class `BackUpAndSyncProgressScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SimpleActionViewState()
}
