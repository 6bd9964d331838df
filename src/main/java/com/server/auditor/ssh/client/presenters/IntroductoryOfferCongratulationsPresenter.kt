package com.server.auditor.ssh.client.presenters

import android.app.Activity
import app.history.IntroductoryOfferPrefs
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.IntroOfferView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The congratulations on a granted offer: the days of access it gives and how it is paid. Continuing or going back
 * ends the offer flow for good.
 */
class IntroductoryOfferCongratulationsPresenter(
    private val introductoryOfferGranted: IntroductoryOfferGranted,
) : MvpPresenter<IntroOfferView>() {

    private val offerPrefs = IntroductoryOfferPrefs(TermiusStorage.getInstance())

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showRetryCount(daysOfAccess(introductoryOfferGranted, Calendar.getInstance()))
        viewState.showIntroOffer(introductoryOfferGranted)
        viewState.close()
        viewState.hideLoading()
    }

    fun onContinueClicked() = finishFlow()

    fun onBackPressed() = finishFlow()

    private fun finishFlow() {
        presenterScope.launch {
            offerPrefs.setIntroductoryOfferFlowNeeded(false)
            viewState.showPage(Activity.RESULT_OK)
        }
    }

    companion object {
        /** The server's individual trial. */
        const val FREE_TRIAL_DAYS = 14

        /** The days the offer gives from today; the student pack names none. */
        @JvmStatic
        fun daysOfAccess(granted: IntroductoryOfferGranted, today: Calendar): Int? = when (granted) {
            IntroductoryOfferGranted.FreeTrial -> FREE_TRIAL_DAYS
            IntroductoryOfferGranted.Education -> null
            is IntroductoryOfferGranted.Purchased -> TimeUnit.MILLISECONDS.toDays(
                granted.firstPaymentChargeDate.timeInMillis - today.timeInMillis + TimeUnit.HOURS.toMillis(12)
            ).toInt()
        }
    }
}
