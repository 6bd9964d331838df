/*
 * Presenter for the local-rule step of the wizard. Unlike the remote step, it keeps no wizard data
 * and passes the parsed port and address straight to the view through setRuleData. Address checks
 * go through an AddressValidator whose ResolveListener callbacks toggle the progress indicator.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.LocalRuleView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import analytics.Analytics
import validation.AddressValidator

class PortForwardingDataLocalRulePresenter : MvpPresenter<LocalRuleView>(), AddressValidator.ResolveListener {

    private val addressValidator = AddressValidator(this)

    fun applyRuleData(port: CharSequence?, address: CharSequence?) {
        presenterScope.launch {
            val realPort = port.toString().toInt()
            val realAddress = address.toString()
            viewState.setRuleData(realPort, realAddress)
        }
    }

    fun validateAddress(address: CharSequence?) {
        presenterScope.launch {
            // A null address is skipped, and resolveAddress is not called.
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
        // These calls run directly rather than in presenterScope, so the screen is logged and the
        // init and hint commands are issued before this method returns.
        Analytics.getInstance().logLocalRuleScreen()
        viewState.initViews()
        viewState.showHints()
    }

    fun onContinue() {
        presenterScope.launch {
            viewState.openNextStep()
        }
    }
}
