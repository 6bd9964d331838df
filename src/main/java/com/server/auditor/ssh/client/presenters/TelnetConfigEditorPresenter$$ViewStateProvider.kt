package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.IdentityEditViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to the Telnet section.
 */
class `TelnetConfigEditorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = IdentityEditViewState()
}
