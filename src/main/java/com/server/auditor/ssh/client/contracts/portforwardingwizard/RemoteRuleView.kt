/*
 * Declares the remote rule step and a view state that replays its setup and progress visibility.
 * It sends the wizard data, the next step, going back and closing once each.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import moxy.MvpView

/**
 * The step of a remote rule that takes the port to open on the server and its bind address there.
 */
interface RemoteRuleView : MvpView {
    fun initViews()

    fun returnWizardData(wizardData: PortForwardingWizardData)

    fun openNextStep()

    fun setProgressVisible(isVisible: Boolean)

    fun goBack()

    fun closeScreen()
}

class RemoteRuleViewState : CommandViewState<RemoteRuleView>(), RemoteRuleView {
    override fun initViews() = state("initViews") { it.initViews() }

    /**
     * returnWizardData is one-shot. A call made while no view is attached waits for the next view,
     * and a view that attaches after delivery is not sent the data again.
     */
    override fun returnWizardData(wizardData: PortForwardingWizardData) =
        once("returnWizardData") { it.returnWizardData(wizardData) }

    override fun openNextStep() = once("openNextStep") { it.openNextStep() }

    override fun setProgressVisible(isVisible: Boolean) = state("setProgressVisible") { it.setProgressVisible(isVisible) }

    override fun goBack() = once("goBack") { it.goBack() }

    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
