/*
 * Moxy asks this provider for the view state of PortForwardingDataForRemoteRulePresenter; each
 * call builds a new RemoteRuleViewState.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.RemoteRuleViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PortForwardingDataForRemoteRulePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = RemoteRuleViewState()
}
