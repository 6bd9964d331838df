package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ConnectionOptionsViewState
import com.server.auditor.ssh.client.contracts.IntroOfferViewState
import com.server.auditor.ssh.client.contracts.SubscriptionPurchaseViewState
import com.server.auditor.ssh.client.contracts.SurveyViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/** Supplies the view state that buffers commands sent to SubscriptionOfferView for this presenter. */
class `IntroductoryOfferPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SubscriptionPurchaseViewState()
}

/** Supplies the view state that buffers commands sent to IntroductoryOfferSurveyView for this presenter. */
class `AppUsageSurveyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SurveyViewState()
}

/** Supplies the view state that buffers commands sent to SurveyView2 for this presenter. */
class `NeededToolsSurveyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ConnectionOptionsViewState()
}

/** Supplies the view state that buffers commands sent to IntroOfferView for this presenter. */
class `IntroductoryOfferCongratulationsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = IntroOfferViewState()
}
