/*
 * Declares the destination step of a remote rule and its view state. The view state replays the
 * setup, the rule summary, the Next button's state and the resolve progress. It delivers resolve
 * success, the info and the move to the next step once each.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView

/**
 * The step of a remote rule that takes the destination this device connects to for the server:
 * its address and port.
 */
interface PortForwardingDestinationHostRemoteRuleView : MvpView {
    fun initView()

    fun showRuleSummary(wizardData: PortForwardingWizardData)

    fun setNextButtonEnabled(isEnabled: Boolean)

    fun showResolveProgress()

    fun hideResolveProgress()

    fun showResolveSuccess()

    fun showInfo()

    fun showNextStep()
}

class PortForwardingDestinationHostRemoteRuleViewState :
    CommandViewState<PortForwardingDestinationHostRemoteRuleView>(), PortForwardingDestinationHostRemoteRuleView {
    override fun initView() = state("initView") { it.initView() }

    override fun showRuleSummary(wizardData: PortForwardingWizardData) =
        state("showRuleSummary") { it.showRuleSummary(wizardData) }

    override fun setNextButtonEnabled(isEnabled: Boolean) = state("setNextButtonEnabled") { it.setNextButtonEnabled(isEnabled) }

    /**
     * showResolveProgress and hideResolveProgress share the "resolveProgress" tag, so only the
     * later of the two is kept. A view that attaches after hide is therefore not shown the
     * progress again.
     */
    override fun showResolveProgress() = state("resolveProgress") { it.showResolveProgress() }

    override fun hideResolveProgress() = state("resolveProgress") { it.hideResolveProgress() }

    override fun showResolveSuccess() = once("showResolveSuccess") { it.showResolveSuccess() }

    override fun showInfo() = once("showInfo") { it.showInfo() }

    override fun showNextStep() = once("showNextStep") { it.showNextStep() }
}
