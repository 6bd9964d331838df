package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.SyncSettingsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to SyncSettingsView for this presenter.
 */
class `BackUpAndSyncSecureSyncSetupScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SyncSettingsViewState()
}
