package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.ButtonStateViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to ButtonStateView for this presenter.
 */
class `BackUpAndSyncDesktopPromoScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ButtonStateViewState()
}
