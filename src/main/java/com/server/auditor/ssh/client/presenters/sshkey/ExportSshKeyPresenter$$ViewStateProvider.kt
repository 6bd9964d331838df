package com.server.auditor.ssh.client.presenters.sshkey

import com.server.auditor.ssh.client.contracts.sshkey.ExportSshKeyViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to ExportSshKeyContract for this presenter.
 */
class `ExportSshKeyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ExportSshKeyViewState()
}
