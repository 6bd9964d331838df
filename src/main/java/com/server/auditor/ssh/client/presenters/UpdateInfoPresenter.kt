/*
 * Moxy presenter that turns update-related events into commands on a SimpleActionsView. Each
 * method posts its command from a coroutine in presenterScope, and checkUpdateAvailability picks
 * onSuccess or onCancel from the update flag in the store obtained from ServiceLocator.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.SimpleActionsView
import app.di.ServiceLocator
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class UpdateInfoPresenter : MvpPresenter<SimpleActionsView>() {

    private val appSettings = ServiceLocator.getSyncStateStore()

    fun handleUpdateResult(resultCode: Int) {
        presenterScope.launch {
            // Any result code other than 1001 leaves the view unchanged.
            if (resultCode == 1001) {
                viewState.showProgress()
            }
        }
    }

    fun checkUpdateAvailability() {
        presenterScope.launch {
            if (appSettings.isUpdateAvailable()) viewState.onSuccess() else viewState.onCancel()
        }
    }

    fun dismissUpdate() {
        presenterScope.launch {
            viewState.hideProgress()
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initView()
        }
    }
}
