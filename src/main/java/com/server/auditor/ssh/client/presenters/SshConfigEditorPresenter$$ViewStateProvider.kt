package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.HostEditViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to the SSH section.
 */
class `SshConfigEditorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = HostEditViewState()
}
