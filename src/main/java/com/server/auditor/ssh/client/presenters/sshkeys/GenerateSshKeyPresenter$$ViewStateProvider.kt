package com.server.auditor.ssh.client.presenters.sshkeys

import com.server.auditor.ssh.client.contracts.KeyGenerationViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to KeyGenerationView for this presenter.
 */
class `GenerateSshKeyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = KeyGenerationViewState()
}
