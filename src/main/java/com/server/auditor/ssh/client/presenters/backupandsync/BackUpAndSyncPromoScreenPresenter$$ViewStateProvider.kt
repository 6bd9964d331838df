package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.SecureSyncFlowViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to SecureSyncFlowView for this presenter.
 */
class `BackUpAndSyncPromoScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SecureSyncFlowViewState()
}
