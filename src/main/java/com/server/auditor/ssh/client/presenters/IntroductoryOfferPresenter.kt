/*
 * Drives a subscription offer screen through an MVP presenter. It stores the annual and monthly
 * offer details passed to setOfferDetails, turns their pricing phases into trial lengths and
 * formatted prices for the view, and tracks which trial the user picked. selectedTrial starts as
 * an annual 14-day trial and is replaced by selectMonthlyTrial or selectAnnualTrial. The end-date,
 * purchase-tracking and subscription-type methods all read selectedTrial. Most public methods
 * launch on presenterScope and forward to viewState, and a selector called before setOfferDetails
 * has stored details uses its fallback day count.
 */
package com.server.auditor.ssh.client.presenters

import com.android.billingclient.api.ProductDetails
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.billing.ProSubscriptionType
import com.server.auditor.ssh.client.contracts.SubscriptionOfferView
import com.server.auditor.ssh.client.navigation.NsdSearchView
import pricing.PricingPhaseHelper
import analytics.Analytics
import analytics.AnalyticsScreen
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.Calendar
import java.util.Currency
import java.util.Locale

class IntroductoryOfferPresenter : MvpPresenter<SubscriptionOfferView>() {
    companion object {}

    /**
     * Closed set of trial choices, and sendProSubscriptionType's when is exhaustive over both
     * subclasses, so a new subclass needs a branch there.
     */
    sealed class TrialType {
        abstract val trialDays: Int

        data class AnnualFreeTrial(
            override val trialDays: Int = 14
        ) : TrialType()

        data class MonthlyFreeTrial(
            override val trialDays: Int
        ) : TrialType()
    }

    private val sessionManager = TermiusStorage.getInstance()
    private val analytics = Analytics.getInstance()
    private var annualOfferDetails: ProductDetails.SubscriptionOfferDetails? = null
    private var monthlyOfferDetails: ProductDetails.SubscriptionOfferDetails? = null

    private val locale: Locale by lazy {
        Locale.getDefault(Locale.Category.FORMAT)
    }

    /**
     * Default before any selection, so attachView shows it and acknowledgePurchase reports "14" if
     * the user never picks a trial.
     */
    private var selectedTrial: TrialType = TrialType.AnnualFreeTrial()

    override fun attachView(view: SubscriptionOfferView?) {
        super.attachView(view)
        // Runs on every attach, not only the first, so a re-attached view is shown the current
        // selection again.
        viewState.showIntroductoryOffer(selectedTrial)
    }

    fun selectMonthlyTrial() {
        presenterScope.launch {
            // The free phase is the first one priced at zero, and if details are unset or no phase
            // is free the trial falls back to 3 days.
            val offerDays = monthlyOfferDetails?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros == 0L }
            selectedTrial = TrialType.MonthlyFreeTrial(offerDays?.let(PricingPhaseHelper::trialDays) ?: 3)

            val calendar = Calendar.getInstance()
            // The shown date is today plus the trial length, so a 3-day trial picked on the 30th
            // of a 31-day month lands on the 2nd, because Calendar.add rolls over into the next
            // month.
            calendar.add(Calendar.DAY_OF_MONTH, selectedTrial.trialDays)
            viewState.showTrialStart(calendar)
        }
    }

    fun selectAnnualTrial() {
        presenterScope.launch {
            val offerDays = annualOfferDetails?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros == 0L }
            // Same lookup as the monthly selector, but the fallback is 14 days, which matches the
            // AnnualFreeTrial default.
            selectedTrial = TrialType.AnnualFreeTrial(offerDays?.let(PricingPhaseHelper::trialDays) ?: 14)

            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, selectedTrial.trialDays)
            viewState.showTrialStart(calendar)
        }
    }

    fun setOfferDetails(
        proAnnualOfferDetails: ProductDetails.SubscriptionOfferDetails,
        proMonthlyOfferDetails: ProductDetails.SubscriptionOfferDetails
    ) {
        // Both calls run in order inside one coroutine, so the annual fields and view call come
        // before the monthly ones.
        presenterScope.launch {
            showAnnualOfferPrices(proAnnualOfferDetails)
            showMonthlyOfferPrice(proMonthlyOfferDetails)
        }
    }

    fun clearPendingAction() {
        // Do nothing
    }

    private fun showAnnualOfferPrices(offerDetails: ProductDetails.SubscriptionOfferDetails) {
        annualOfferDetails = offerDetails

        // The trial length comes from the zero-price phase, and becomes 0 when no phase is free.
        val offerDays = offerDetails.pricingPhases.pricingPhaseList.firstOrNull { it.priceAmountMicros == 0L }
        val phaseList = offerDetails.pricingPhases.pricingPhaseList
        // first() throws NoSuchElementException on an empty phase list, and the first phase
        // supplies both the currency and the amounts below.
        val basePlan = phaseList.first()

        val trialDays = offerDays?.let(PricingPhaseHelper::trialDays) ?: 0

        val usualPrice = PricingPhaseHelper.amountOf(basePlan)
        // Currency.getInstance throws IllegalArgumentException for an unknown code, and the symbol
        // is localized with the format locale.
        val currency = Currency.getInstance(basePlan.priceCurrencyCode)
        val symbol = currency.getSymbol(locale)

        // priceFmt wraps the phase's own formatted text with the symbol, while price below is
        // built from amountOf converted by toUnits and formatted for the currency.
        val priceFmt = NsdSearchView.formatPrice(
            symbol,
            PricingPhaseHelper.formatPhase(basePlan)
        )
        val price = NsdSearchView.formatPrice(
            symbol, PricingPhaseHelper.formatAmount(
                currency,
                PricingPhaseHelper.toUnits(usualPrice)
            )
        )
        viewState.showPurchaseError( trialDays, priceFmt, price)
    }

    private fun showMonthlyOfferPrice(offerDetails: ProductDetails.SubscriptionOfferDetails) {
        monthlyOfferDetails = offerDetails

        val offerDays = offerDetails.pricingPhases.pricingPhaseList.firstOrNull { it.priceAmountMicros == 0L }

        val phaseList = offerDetails.pricingPhases.pricingPhaseList
        val basePlan = phaseList.first()

        val trialDays = offerDays?.let(PricingPhaseHelper::trialDays) ?: 0

        // Only the symbol is kept here, and no numeric price string is derived for the monthly
        // offer.
        val currency = Currency.getInstance(basePlan.priceCurrencyCode).getSymbol(locale)

        val priceFmt = NsdSearchView.formatPrice(
            currency,
            PricingPhaseHelper.formatPhase(basePlan)
        )

        viewState.showErrorCode(trialDays, priceFmt)
    }

    /**
     * Shared by the refresh and two retry methods, and each of them shows loading before this end
     * date is sent.
     */
    private fun updateTrialEndDate() {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, selectedTrial.trialDays)

        viewState.showIntroductoryOfferEnd(calendar)
    }

    fun refreshTrialDate() {
        presenterScope.launch {
            viewState.showLoading()
            updateTrialEndDate()
        }
    }

    fun retryTrialDateOnFailure() {
        presenterScope.launch {
            viewState.showLoading()
            updateTrialEndDate()
        }
    }

    fun retryTrialDate() {
        presenterScope.launch {
            viewState.showLoading()
            updateTrialEndDate()
        }
    }

    /**
     * Runs once per presenter, unlike attachView, so the screen-open event is tracked once even if
     * the view re-attaches.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.hideProgress()
        analytics.trackScreenOpen()
    }

    fun acknowledgePurchase(purchasedSubscription: AcknowledgeSubscriptionInfo) {
        presenterScope.launch {
            // Sends the username when an API key is stored (null otherwise), this screen, email
            // auth, true, and the selected trial length as text, such as "3".
            analytics.trackPurchase(
                    sessionManager.apiKey?.username,
                    AnalyticsScreen.Screen.INTRODUCTORY_OFFER,
                    AnalyticsScreen.AuthMethodType.EMAIL,
                    true,
                    selectedTrial.trialDays.toString()
            )

            viewState.showTrialEnd()
            // The trial end is shown before the purchase info is handed to the view for
            // acknowledgement.
            viewState.showAcknowledgeSubscription(purchasedSubscription)
        }
    }

    fun showTrialError() {
        presenterScope.launch {
            viewState.showLoading()
            viewState.showSubscriptionError()
        }
    }

    fun sendProSubscriptionType() {
        presenterScope.launch {
            val type = when (selectedTrial) {
                is TrialType.AnnualFreeTrial -> ProSubscriptionType.AnnualFreeTrial
                is TrialType.MonthlyFreeTrial -> ProSubscriptionType.MonthlyFreeTrial
            }

            viewState.showProSubscription(BillingSubscriptionType.Pro(type))
        }
    }

    fun showProgress() {
        presenterScope.launch {
            viewState.setProgressVisible(true)
        }
    }

    fun hideProgress() {
        presenterScope.launch {
            viewState.setProgressVisible(false)
        }
    }

    fun showOffers() {
        presenterScope.launch {
            viewState.showTrialEnd()
            viewState.showSubscriptionCancelled()
        }
    }

    fun hideContent() {
        presenterScope.launch {
            viewState.showRestoreResult()
        }
    }

    fun showPurchaseError() {
        presenterScope.launch {
            viewState.showPurchaseSuccess()
        }
    }
}
