package com.server.auditor.ssh.client.presenters.devices

import com.server.auditor.ssh.client.contracts.devices.BackUpAndSyncDevicesViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to BackUpAndSyncDevicesView for this presenter.
 */
class `BackUpAndSyncDevicesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BackUpAndSyncDevicesViewState()
}
