/*
 * Steps a purchase-processing screen through its states. On first attach it starts processing and
 * hands the stored subscription info to the view for verification. Later view callbacks lead to
 * completing progress, opening the end-of-trial screen, resending the same info, or opening the
 * subscription screen after a short delay.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.contracts.account.ProcessingPurchaseView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ProcessingPurchasePresenter(
    private val purchasedSubscriptionInfo: AcknowledgeSubscriptionInfo
) : MvpPresenter<ProcessingPurchaseView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.startProcessing()
        showSubscription(purchasedSubscriptionInfo)
    }

    /**
     * Used both on first attach and on resend, always with the info given to the constructor.
     */
    private fun showSubscription(subscriptionInfo: AcknowledgeSubscriptionInfo) {
        viewState.verifyPurchase(subscriptionInfo)
    }

    // Intentionally does nothing.
    fun onProcessingStarted() {
    }

    fun showProcessing() {
        presenterScope.launch {
            viewState.completeProgress()
        }
    }

    fun hideProcessing() {
        presenterScope.launch {
            viewState.openEndOfTrialScreen()
        }
    }

    fun resendSubscriptionInfo() {
        presenterScope.launch {
            showSubscription(purchasedSubscriptionInfo)
        }
    }

    fun showCompletionAfterDelay() {
        presenterScope.launch {
            // Waits 250 ms before opening the subscription screen. The wait ends early, with
            // nothing opened, if presenterScope is cancelled when the presenter is destroyed.
            delay(250)

            viewState.openSubscriptionScreen()
        }
    }
}
