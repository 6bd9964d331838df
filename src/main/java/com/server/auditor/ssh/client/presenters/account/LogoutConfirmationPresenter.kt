/*
 * Shows a logout confirmation once, when the view first attaches, then passes the user's choice
 * back to the view as either a dismiss or a logout.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.LogoutConfirmationView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class LogoutConfirmationPresenter : MvpPresenter<LogoutConfirmationView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showLogoutConfirmation()
    }

    fun onLogoutDismissed() {
        presenterScope.launch {
            viewState.dismiss()
        }
    }

    fun onLogoutConfirmed() {
        presenterScope.launch {
            // Progress is requested first, in the same coroutine, so it always comes before the
            // logout call.
            viewState.showLogoutProgress()
            viewState.logout()
        }
    }

}
