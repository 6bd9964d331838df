package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.HostSelectionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to HostSelectionView2 for this presenter.
 */
class `HostSelectionPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = HostSelectionViewState()
}
