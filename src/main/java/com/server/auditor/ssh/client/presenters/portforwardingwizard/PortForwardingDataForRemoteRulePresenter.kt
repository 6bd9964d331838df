/*
 * Presenter for the remote-rule step of the port-forwarding wizard. It parses the entered port and
 * address, stores them on the shared PortForwardingWizardData and hands that object back to the
 * view. Address checks run through an AddressValidator, which reports progress through this
 * presenter's ResolveListener callbacks. Every handler is launched in presenterScope and ends in a
 * viewState command.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.RemoteRuleView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import analytics.Analytics
import validation.AddressValidator

class PortForwardingDataForRemoteRulePresenter(val wizardData: PortForwardingWizardData) : MvpPresenter<RemoteRuleView>(), AddressValidator.ResolveListener {

    private val addressValidator = AddressValidator(this)

    fun applyRuleData(port: CharSequence?, address: CharSequence?) {
        presenterScope.launch {
            // The port must be a decimal integer: "8080" becomes 8080, while an empty or
            // non-numeric string makes toInt() throw NumberFormatException.
            val realPort = port.toString().toInt()
            val realAddress = address.toString()

            // This changes the wizardData instance given to the constructor, so any holder of that
            // same object sees the new values.
            wizardData.localPortNumber = realPort
            wizardData.bindAddress = realAddress
            viewState.returnWizardData(wizardData)
        }
    }

    fun validateAddress(address: CharSequence?) {
        presenterScope.launch {
            address?.run { addressValidator.resolveAddress(address) }
        }
    }

    override fun onCancel() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    override fun onBackPressed() {
        presenterScope.launch {
            viewState.goBack()
        }
    }

    override fun showProgress() {
        presenterScope.launch {
            viewState.setProgressVisible(true)
        }
    }

    override fun hideProgress() {
        presenterScope.launch {
            viewState.setProgressVisible(false)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            Analytics.getInstance().logRemoteRuleScreen()
            viewState.initViews()
        }
    }

    fun onContinue() {
        presenterScope.launch {
            viewState.openNextStep()
        }
    }

}
