/*
 * Supplies, through Moxy, the view state that holds and replays the commands that
 * PortForwardingHostSelectorPresenter sends to the host picker view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingHostSelectorViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PortForwardingHostSelectorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingHostSelectorViewState()
}
