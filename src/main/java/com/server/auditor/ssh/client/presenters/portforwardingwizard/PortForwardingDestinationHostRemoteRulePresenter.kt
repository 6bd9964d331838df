/*
 * Drives the destination-host step of a remote port-forwarding wizard: view text changes are
 * written into the shared PortForwardingWizardData, and the Next button, resolve progress and
 * navigation are updated through viewState. Every view call is posted on presenterScope.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.text.TextUtils
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostRemoteRuleView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import analytics.Analytics
import validation.AddressValidator

class PortForwardingDestinationHostRemoteRulePresenter(
        val wizardData: PortForwardingWizardData
) : MvpPresenter<PortForwardingDestinationHostRemoteRuleView>(), AddressValidator.ResolveListener {
    /**
     * Built with this presenter as its ResolveListener, so the onResolve callbacks below are how
     * validation results reach the view.
     */
    private val addressValidator: AddressValidator = AddressValidator(this)

    override fun onResolveStarted() {
        presenterScope.launch { viewState.showResolveProgress() }
    }

    override fun onResolveFailed() {
        // In this class, only a non-blank address change enables Next again.
        presenterScope.launch { viewState.setNextButtonEnabled(false) }
    }

    override fun onResolveFinished() {
        presenterScope.launch { viewState.hideResolveProgress() }
    }

    override fun onResolveSucceeded() {
        presenterScope.launch { viewState.showResolveSuccess() }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            Analytics.getInstance().trackDestinationHostScreenOpened()
            viewState.initView()
        }
    }

    fun openRuleSummary() {
        presenterScope.launch { viewState.showRuleSummary(wizardData) }
    }

    fun onNextClicked() {
        presenterScope.launch { viewState.showNextStep() }
    }

    fun onDestinationAddressChanged(text: CharSequence?) {
        presenterScope.launch {
            text?.let { newText ->
                wizardData.destinationAddress = newText.toString()

                // isBlank already covers empty text, so "  " disables Next while " a" enables it;
                // the address is stored either way.
                if (newText.isNotEmpty() && !newText.isBlank()) {
                    viewState.setNextButtonEnabled(true)
                } else {
                    viewState.setNextButtonEnabled(false)
                }
            }
        }
    }

    fun onInfoClicked() {
        presenterScope.launch { viewState.showInfo() }
    }

    fun onDestinationPortChanged(text: CharSequence?) {
        presenterScope.launch {
            text?.let { newText ->
                if (newText.isNotEmpty() && !newText.isBlank() && TextUtils.isDigitsOnly(newText)) {
                    wizardData.destinationPortNumber = newText.toString().toInt()
                }

                // Runs on every non-null change, whether or not the port was stored.
                addressValidator.validate(newText)
            }
        }
    }
}
