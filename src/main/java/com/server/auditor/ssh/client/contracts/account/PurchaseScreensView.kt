package com.server.auditor.ssh.client.contracts.account

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import moxy.MvpView

/**
 * The processing of a purchase the store reported: the server confirms it while the progress runs, then the thanks
 * screen, or the oops screen that can send it again.
 */
interface ProcessingPurchaseView : MvpView {
    fun startProcessing()
    fun verifyPurchase(purchasedSubscriptionInfo: AcknowledgeSubscriptionInfo)
    fun completeProgress()
    fun openSubscriptionScreen()
    fun openEndOfTrialScreen()
}

class ProcessingPurchaseViewState : CommandViewState<ProcessingPurchaseView>(), ProcessingPurchaseView {
    override fun startProcessing() = state("startProcessing") { it.startProcessing() }
    override fun verifyPurchase(purchasedSubscriptionInfo: AcknowledgeSubscriptionInfo) =
        once("verifyPurchase") { it.verifyPurchase(purchasedSubscriptionInfo) }
    override fun completeProgress() = once("completeProgress") { it.completeProgress() }
    override fun openSubscriptionScreen() = once("openSubscriptionScreen") { it.openSubscriptionScreen() }
    override fun openEndOfTrialScreen() = once("openEndOfTrialScreen") { it.openEndOfTrialScreen() }
}

/**
 * Restoring a plan bought in the store: the store's answer, then the thanks screen, or the oops screen telling that
 * there is nothing to restore, which can ask again.
 */
interface RestoringPurchaseView : MvpView {
    fun onScreenShown()
    fun checkBillingState()
    fun completeProgress()
    fun openSubscriptionScreen()
    fun openEndOfTrialScreen()
}

class RestoringPurchaseViewState : CommandViewState<RestoringPurchaseView>(), RestoringPurchaseView {
    override fun onScreenShown() = state("onScreenShown") { it.onScreenShown() }
    override fun checkBillingState() = once("checkBillingState") { it.checkBillingState() }
    override fun completeProgress() = once("completeProgress") { it.completeProgress() }
    override fun openSubscriptionScreen() = once("openSubscriptionScreen") { it.openSubscriptionScreen() }
    override fun openEndOfTrialScreen() = once("openEndOfTrialScreen") { it.openEndOfTrialScreen() }
}

/**
 * The thanks for a plan: its button closes the plans when the account has the plan, or asks to create an account
 * to hold it.
 */
interface ThanksForPurchaseSubscriptionView : MvpView {
    fun onPurchaseConfirmed()
    fun openRegistrationFlow(isProTrial: Boolean)
    fun closeScreen()
}

class ThanksForPurchaseSubscriptionViewState : CommandViewState<ThanksForPurchaseSubscriptionView>(),
    ThanksForPurchaseSubscriptionView {
    override fun onPurchaseConfirmed() = state("onPurchaseConfirmed") { it.onPurchaseConfirmed() }
    override fun openRegistrationFlow(isProTrial: Boolean) = once("openRegistrationFlow") { it.openRegistrationFlow(isProTrial) }
    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
