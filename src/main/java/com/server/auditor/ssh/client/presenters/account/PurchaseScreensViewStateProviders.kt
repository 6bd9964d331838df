package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.ProcessingPurchaseViewState
import com.server.auditor.ssh.client.contracts.account.RestoringPurchaseViewState
import com.server.auditor.ssh.client.contracts.account.ThanksForPurchaseSubscriptionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/** Supplies the view state that buffers commands sent to ProcessingPurchaseView for this presenter. */
class `ProcessingPurchasePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ProcessingPurchaseViewState()
}

/** Supplies the view state that buffers commands sent to RestoringPurchaseView for this presenter. */
class `RestoringPurchasePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = RestoringPurchaseViewState()
}

/** Supplies the view state that buffers commands sent to ThanksForPurchaseSubscriptionView for this presenter. */
class `ThanksForPurchaseSubscriptionPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ThanksForPurchaseSubscriptionViewState()
}
