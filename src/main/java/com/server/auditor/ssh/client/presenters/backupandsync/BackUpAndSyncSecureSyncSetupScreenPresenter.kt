/*
 * Drives the secure sync setup screen through a Moxy SyncSettingsView and keeps one syncEnabled
 * flag that starts true. setAutoSyncEnabled changes the flag, while attachView and updateViewState
 * read it, so the error, progress and button state follow the last value set. Every view command
 * after the first attach runs in a presenterScope coroutine.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import analytics.Analytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.SyncSettingsView
import app.di.DependencyContainer
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class BackUpAndSyncSecureSyncSetupScreenPresenter : MvpPresenter<SyncSettingsView>() {

    private val backUpInteractor = Analytics.getInstance()

    private val appSettings = TermiusStorage.getInstance()

    private val syncHelper = DependencyContainer.getInstance().syncServiceHelper

    /**
     * Starts true, so a view attached before setAutoSyncEnabled is called has its error set
     * visible.
     */
    private var syncEnabled = true

    fun onSetupClosed() {}

    fun showSyncCompleted() {
        presenterScope.launch {
            viewState.showLoading()
        }
    }

    fun showSetupDismissed() {
        presenterScope.launch {
            viewState.hideLoading()
        }
    }

    fun runSyncWithFlag(syncNow: Boolean) {
        presenterScope.launch {
            // With false, nothing is sent to the view.
            if (syncNow) {
                viewState.showLoading()
            }
        }
    }

    /**
     * Runs on every attach, unlike onFirstViewAttach, so a recreated view gets its error
     * visibility from the current flag again.
     */
    override fun attachView(view: SyncSettingsView?) {
        super.attachView(view)
        viewState.setErrorVisible(syncEnabled)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showEmptyState()
    }

    fun updateViewState() {
        presenterScope.launch {
            backUpInteractor.updateSyncState(syncEnabled)

            // Three outcomes are possible. If sync is off, progress visibility follows the flag.
            // If sync is on and required with no connection, the view shows no connection.
            // Otherwise it shows success. For example, isSyncEnabled true and isSyncRequired false
            // gives showSuccess whatever the connection.
            if (appSettings.isSyncEnabled) {

                if (appSettings.isSyncRequired && syncHelper.isNoConnection) {
                    viewState.showNoConnection()
                } else {
                    viewState.showSuccess()
                }
            } else {
                viewState.setProgressVisible(syncEnabled)
            }
        }
    }

    fun setAutoSyncEnabled(isAutoSyncEnabled: Boolean) {
        presenterScope.launch {
            syncEnabled = isAutoSyncEnabled

            // Both calls get the inverse of the flag. Passing true disables the buttons and sync
            // setting, and passing false enables them.
            viewState.setButtonsEnabled(!syncEnabled)
            viewState.setSyncEnabled(!syncEnabled)
        }
    }
}
