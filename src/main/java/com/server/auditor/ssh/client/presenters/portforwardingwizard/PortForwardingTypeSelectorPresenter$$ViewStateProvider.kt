/*
 * Supplies, through Moxy, the wizard's PortForwardingWizardViewState, which holds and replays the
 * commands the type selector presenter sends to its view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PortForwardingTypeSelectorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingWizardViewState()
}
