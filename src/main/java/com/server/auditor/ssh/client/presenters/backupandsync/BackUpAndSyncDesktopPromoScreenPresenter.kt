/*
 * Presenter for a desktop backup promo screen that drives a ButtonStateView with two progress
 * buttons. startSync records an analytics start, hides the keyboard, disables the secondary button
 * and runs a SyncController. The controller reports back through the SyncController.Listener
 * callbacks below, which move the secondary button between Loading and Idle and show or clear
 * errors. The primary button is set separately by completeSync, showDelayedProgress and
 * showLoadingState. Every view update runs in a presenterScope coroutine.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.ButtonStateView
import com.server.auditor.ssh.client.widget.ProgressButton.ButtonState.Complete as Disabled
import com.server.auditor.ssh.client.widget.ProgressButton.ButtonState.Default as Idle
import com.server.auditor.ssh.client.widget.ProgressButton.ButtonState.Indeterminate as Loading
import analytics.Analytics
import app.sync3.BackupPromoEmailRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.history.SyncController
import app.di.ServiceLocator

class BackUpAndSyncDesktopPromoScreenPresenter : MvpPresenter<ButtonStateView>(),
    SyncController.Listener {
    companion object {}

    /**
     * Typed as Analytics, despite its name; it only records load, start and complete events.
     */
    private val syncRepository: Analytics = Analytics.getInstance()
    /**
     * The presenter passes itself as the listener, so sync results come back through the callbacks
     * at the end of this class.
     */
    private val syncController = SyncController(
        BackupPromoEmailRepository(ServiceLocator.primarySyncClientFactory), this
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        syncRepository.load()
        viewState.initView()
    }

    fun showInitialState() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    fun completeSync() {
        presenterScope.launch {
            syncRepository.complete()
            viewState.setPrimaryButtonState(Disabled)
            viewState.showContent()
        }
    }

    fun showDelayedProgress() {
        presenterScope.launch {
            // The primary button turns to Loading only after half a second; nothing else cancels
            // this coroutine once it is launched.
            delay(500)
            viewState.setPrimaryButtonState(Loading)
        }
    }

    fun showLoadingState() {
        presenterScope.launch {
            viewState.setPrimaryButtonState(Idle)
        }
    }

    fun startSync() {
        presenterScope.launch {
            syncRepository.start()
            viewState.hideKeyboard()
            // The secondary button is disabled before runSync is called; the listener callbacks
            // later set it to Loading or back to Idle.
            viewState.setSecondaryButtonState(Disabled)
            syncController.runSync()
        }
    }

    fun hideProgressScreen() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    override fun onSyncSuccess() {
        presenterScope.launch {
            viewState.setSecondaryButtonState(Idle)
            viewState.clearErrors()
        }
    }

    override fun onSyncFinished() {
        presenterScope.launch {
            viewState.setSecondaryButtonState(Idle)
            viewState.hideProgress()
        }
    }

    override fun onSyncError(errorMessage: String) {
        presenterScope.launch {
            viewState.setSecondaryButtonState(Idle)

            viewState.showErrorMessage(errorMessage)
        }
    }

    override fun onSyncStarted() {
        presenterScope.launch {
            viewState.setSecondaryButtonState(Loading)
        }
    }

    /**
     * Every progress report sets the same Loading state, whatever the value of progress is.
     */
    override fun onSyncProgress(progress: Int) {
        presenterScope.launch {
            viewState.setSecondaryButtonState(Loading)
        }
    }
}
