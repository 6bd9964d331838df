/*
 * Supplies, through Moxy, the view state that holds and replays the commands that
 * PortForwardingDestinationHostRemoteRulePresenter sends to its view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostRemoteRuleViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PortForwardingDestinationHostRemoteRulePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingDestinationHostRemoteRuleViewState()
}
