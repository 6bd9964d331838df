package com.server.auditor.ssh.client.presenters.sshkey

import com.server.auditor.ssh.client.contracts.sshkey.SshKeyHostSelectorViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to SshKeyHostSelectorContract for this presenter.
 */
class `SshKeyHostSelectorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SshKeyHostSelectorViewState()
}
