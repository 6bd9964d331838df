/*
 * Presenter for the downgrade "oops" screen that forwards each call to one view state command
 * inside a presenterScope coroutine. handleDowngradeResult closes the screen only when the network
 * is available and otherwise leaves it unchanged.
 */
package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.contracts.ConfirmationView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

@Suppress("unused")
class TeamTrialOwnerAwaitingDowngradeOopsPresenter : MvpPresenter<ConfirmationView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The first attach only clears the progress indicator.
        presenterScope.launch {
            viewState.hideProgress()
        }
    }

    fun onCloseClick() {

    }

    fun handleDowngradeResult(isNetworkAvailable: Boolean) {
        presenterScope.launch {
            if (isNetworkAvailable) {
                viewState.closeScreen()
            }
        }
    }

    fun showDowngradeError() {
        presenterScope.launch {
            viewState.showEmptyState()
        }
    }

    fun showTrialExpired() {
        presenterScope.launch {
            viewState.showContent()
        }
    }

    fun showOopsScreen() {
        presenterScope.launch {
            viewState.showError()
        }
    }
}
