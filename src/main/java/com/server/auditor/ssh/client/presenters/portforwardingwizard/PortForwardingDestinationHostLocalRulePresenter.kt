/*
 * Drives the destination-host step of the port-forwarding wizard for a local rule, with the view
 * and the AddressValidator callbacks both routed through this presenter. Host and port edits are
 * written straight into the shared wizardData, and the Next button is toggled from the host text.
 * Each view update is launched on presenterScope.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import analytics.Analytics
import android.text.TextUtils
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import validation.AddressValidator

class PortForwardingDestinationHostLocalRulePresenter(
    val wizardData: PortForwardingWizardData
) : MvpPresenter<PortForwardingDestinationHostView>(), AddressValidator.ResolveListener {
    /**
     * The validator reports its results back to this presenter, which it receives as its
     * ResolveListener.
     */
    private val hostResolver = AddressValidator(this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        Analytics.getInstance().trackDestinationHostScreenShown()

        viewState.initView()
    }

    fun onNextStepRequested() {
        presenterScope.launch {
            viewState.goNext()
        }
    }

    override fun onFirstTextFieldReady() {
        presenterScope.launch {
            viewState.showPortField()
        }
    }

    fun showRuleData() {
        presenterScope.launch {
            viewState.showRuleData(wizardData)
        }
    }

    /**
     * Null text is ignored. Any other text is stored as the host, even when blank, but only
     * non-blank text enables Next. For example, "  " is saved while Next is disabled.
     */
    fun onHostTextChanged(text: CharSequence?) {
        presenterScope.launch {
            text?.let {
                wizardData.destinationAddress = it.toString()
                if (it.isNotEmpty() && !it.isBlank()) {
                    viewState.setNextEnabled(true)
                } else {
                    viewState.setNextEnabled(false)
                }
            }
        }
    }

    /**
     * The port is updated only for non-blank, all-digit text. For example, "22" stores 22, while
     * "2a" keeps the previous port. The text goes to the validator in both cases.
     */
    fun onPortTextChanged(text: CharSequence?) {
        presenterScope.launch {
            text?.let {
                if (it.isNotEmpty() && !it.isBlank() && TextUtils.isDigitsOnly(it)) {
                    this@PortForwardingDestinationHostLocalRulePresenter.wizardData.destinationPortNumber =
                        Integer.parseInt(it.toString())
                }

                hostResolver.validate(it)
            }
        }
    }

    fun onHostFieldCleared() {
        presenterScope.launch {
            viewState.clearHostField()
        }
    }

    override fun onCancel() {
        presenterScope.launch {
            viewState.close()
        }
    }

    override fun onDone() {
        presenterScope.launch {
            viewState.finishWizard()
        }
    }

    /**
     * Only disables Next. It is enabled again only by a later host edit with non-blank text.
     */
    override fun onHostInvalid() {
        presenterScope.launch {
            viewState.setNextEnabled(false)
        }
    }
}
