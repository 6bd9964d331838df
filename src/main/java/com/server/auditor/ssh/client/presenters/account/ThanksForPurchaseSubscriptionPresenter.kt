/*
 * Presents the screen shown after a subscription purchase. On the first attach it tells the view
 * the purchase is confirmed. checkSubscription later reads the stored pro status and either closes
 * the screen or opens the registration flow.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.ThanksForPurchaseSubscriptionView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ThanksForPurchaseSubscriptionPresenter : MvpPresenter<ThanksForPurchaseSubscriptionView>() {

    private val storage: TermiusStorage = TermiusStorage.getInstance()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onPurchaseConfirmed()
    }

    @Suppress("EmptyFunctionBlock")
    fun onCloseClick() {
    }

    fun checkSubscription() {
        presenterScope.launch {
            if (storage.isProUser()) {
                viewState.closeScreen()
            } else {
                viewState.openRegistrationFlow(false)
            }
        }
    }
}
