/*
 * Moxy asks this provider for the view state of PortForwardingDataLocalRulePresenter; each call
 * builds a new LocalRuleViewState.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.LocalRuleViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PortForwardingDataLocalRulePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = LocalRuleViewState()
}
