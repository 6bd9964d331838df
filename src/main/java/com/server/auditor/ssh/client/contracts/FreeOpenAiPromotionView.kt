/*
 * Declares the calls of the promotion screen and a view state that hands each call, together with
 * a tag, to the state helper of CommandViewState.
 */
package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.models.SubscriptionPeriodInfo
import moxy.MvpView

/**
 * The free AI-assist promotion: its trial period and the promotion itself.
 */
interface FreeOpenAiPromotionView : MvpView {
    fun initView()
    fun showTrialPeriod(period: SubscriptionPeriodInfo)
    fun hideTrialPeriod()
    fun setPromotionVisibility(visibility: Int)
    fun showPromotion()
}

/**
 * Each pair of calls that acts on one part of the screen passes a single tag, trialPeriod or
 * promotion, while initView has a tag of its own.
 */
class FreeOpenAiPromotionViewState : CommandViewState<FreeOpenAiPromotionView>(), FreeOpenAiPromotionView {
    override fun initView() = state("initView") { it.initView() }
    override fun showTrialPeriod(period: SubscriptionPeriodInfo) = state("trialPeriod") { it.showTrialPeriod(period) }
    override fun hideTrialPeriod() = state("trialPeriod") { it.hideTrialPeriod() }
    override fun setPromotionVisibility(visibility: Int) = state("promotion") { it.setPromotionVisibility(visibility) }
    override fun showPromotion() = state("promotion") { it.showPromotion() }
}
