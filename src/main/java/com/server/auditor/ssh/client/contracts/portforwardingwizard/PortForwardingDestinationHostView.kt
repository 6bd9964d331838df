package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView

/**
 * The step of a local rule that takes the destination: the address the server connects to and
 * its port, which shows once the address is in.
 */
interface PortForwardingDestinationHostView : MvpView {
    fun initView()

    fun showRuleData(wizardData: PortForwardingWizardData)

    fun showPortField()

    fun setNextEnabled(isEnabled: Boolean)

    fun clearHostField()

    fun goNext()

    fun finishWizard()

    fun close()
}

class PortForwardingDestinationHostViewState :
    CommandViewState<PortForwardingDestinationHostView>(), PortForwardingDestinationHostView {
    override fun initView() = state("initView") { it.initView() }

    override fun showRuleData(wizardData: PortForwardingWizardData) = state("showRuleData") { it.showRuleData(wizardData) }

    override fun showPortField() = state("showPortField") { it.showPortField() }

    override fun setNextEnabled(isEnabled: Boolean) = state("setNextEnabled") { it.setNextEnabled(isEnabled) }

    override fun clearHostField() = once("clearHostField") { it.clearHostField() }

    override fun goNext() = once("goNext") { it.goNext() }

    override fun finishWizard() = once("finishWizard") { it.finishWizard() }

    override fun close() = once("close") { it.close() }
}
