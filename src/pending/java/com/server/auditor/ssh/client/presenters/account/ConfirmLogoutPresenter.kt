/*
 * Moxy presenter for a logout confirmation dialog. When LogoutInteractor reports no logged-in
 * user, logout tells the view to log out without syncing. Otherwise it shows progress, runs a sync
 * through the ServiceLocator sync service, hides progress and reports success, in that order.
 */
package com.server.auditor.ssh.client.presenters.account

import analytics.Analytics
import com.server.auditor.ssh.client.contracts.account.ConfirmLogoutView
import app.di.ServiceLocator
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import syncapi.LogoutInteractor

class ConfirmLogoutPresenter : MvpPresenter<ConfirmLogoutView>() {

    private val sessionManager = Analytics.getInstance()
    private val logoutInteractor = LogoutInteractor()
    private val syncHelper = ServiceLocator.getSyncService()

    /**
     * This only dismisses the dialog, the same as cancelLogout.
     */
    fun showLogoutDialog() {
        presenterScope.launch {
            viewState.dismissDialog()
        }
    }

    fun logout() {
        presenterScope.launch {
            if (!logoutInteractor.isLoggedIn()) {
                viewState.logoutWithoutSync()
            } else {
                viewState.showProgress()
                syncHelper.sync(false)
                viewState.hideProgress()
                viewState.onLogoutSuccess()
            }
        }
    }

    fun cancelLogout() {
        presenterScope.launch {
            viewState.dismissDialog()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // initView runs directly rather than in a coroutine, so the view is set up before tracking
        // starts.
        viewState.initView()
        sessionManager.startTracking()
    }
}
