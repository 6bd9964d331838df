/*
 * Presents a free OpenAI promotion screen. On first attach it initializes the view and gives
 * analytics a random session id for this presenter. Its public methods show or hide a fixed trial
 * period and the promotion itself. After attach, every view update runs in a presenterScope
 * coroutine.
 */
package com.server.auditor.ssh.client.presenters

import analytics.Analytics
import com.server.auditor.ssh.client.contracts.FreeOpenAiPromotionView
import com.server.auditor.ssh.client.models.SubscriptionPeriodInfo
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.UUID

class FreeOpenAiPromotionPresenter : MvpPresenter<FreeOpenAiPromotionView>() {

    companion object {
        /**
         * One 14-day value held in the companion object and shared by all instances.
         */
        private val trialPeriod = SubscriptionPeriodInfo.Days(14)
    }

    private val analytics = Analytics.getInstance()
    /**
     * A new UUID is made for each presenter instance, so each one reports its own session.
     */
    private val sessionId = UUID.randomUUID().toString()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The view is initialized before the session id reaches analytics.
        viewState.initView()
        analytics.setSessionId(sessionId)
    }

    fun startNoOpTask() {
        presenterScope.launch {
        }
    }

    /**
     * When true, the view gets the 14-day trial period to show; when false, the trial period is
     * hidden.
     */
    fun setPromotionActive(isActive: Boolean) {
        presenterScope.launch {
            if (isActive) {
                viewState.showTrialPeriod(trialPeriod)
            } else {
                viewState.hideTrialPeriod()
            }
        }
    }

    fun hidePromotion() {
        presenterScope.launch {
            viewState.setPromotionVisibility(0)
        }
    }

    fun showOpenAiPromotion() {
        presenterScope.launch {
            viewState.showPromotion()
        }
    }
}
