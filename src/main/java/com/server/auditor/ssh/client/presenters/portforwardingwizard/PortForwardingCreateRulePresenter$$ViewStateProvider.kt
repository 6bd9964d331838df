/*
 * Moxy asks this provider for the view state of PortForwardingCreateRulePresenter; each call
 * builds a new PortForwardingRuleContractViewState that keeps commands for the view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRuleContractViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PortForwardingCreateRulePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingRuleContractViewState()
}
