/*
 * Reports restore-purchase outcomes to the view: on first attach it marks the screen as shown and
 * asks the view to check billing state. Later, the public methods each turn one outcome into a
 * single view call, launched in presenterScope.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.RestoringPurchaseView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class RestoringPurchasePresenter : MvpPresenter<RestoringPurchaseView>() {

    companion object {}

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onScreenShown()
        showRestoreProgress()
    }

    private fun showRestoreProgress() {
        viewState.checkBillingState()
    }

    fun onRestoreEmpty() {
    }

    fun startRestore() {
        presenterScope.launch { showRestoreProgress() }
    }

    fun showRestoreFailed() {
        presenterScope.launch { viewState.openEndOfTrialScreen() }
    }

    fun showRestoreCancelled() {
        presenterScope.launch { viewState.completeProgress() }
    }

    fun showRestoreDelayed() {
        // Waits 250 ms before opening the subscription screen; if the scope is cancelled during
        // the wait, that screen is not opened.
        presenterScope.launch { delay(250); viewState.openSubscriptionScreen() }
    }
}
