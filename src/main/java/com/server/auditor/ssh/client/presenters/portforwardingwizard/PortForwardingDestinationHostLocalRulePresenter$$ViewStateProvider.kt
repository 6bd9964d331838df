/*
 * Moxy asks this provider for the view state of PortForwardingDestinationHostLocalRulePresenter;
 * each call builds a new PortForwardingDestinationHostViewState.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PortForwardingDestinationHostLocalRulePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingDestinationHostViewState()
}
