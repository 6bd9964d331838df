package com.server.auditor.ssh.client.presenters.vaults

import com.server.auditor.ssh.client.contracts.vaults.VaultsFilterViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to VaultsFilterView for this presenter.
 */
class `VaultsFilterPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = VaultsFilterViewState()
}
