/*
 * Presenter for a quick-import promo screen that turns button clicks and callbacks from a
 * QuickImportPromoController into view-state updates. Each handler except onFirstViewAttach makes
 * its view calls inside a coroutine launched on presenterScope. The controller gets this presenter
 * as its listener, so its callbacks are handled by the overrides here.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.views.QuickImportDesktopPromoScreenView
import com.server.auditor.ssh.client.widget.ProgressButton.ButtonState
import core.MainInstance
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import promo.QuickImportPromoController
import app.sync3.QuickImportPromoSender
import tracking.Analytics

class QuickImportDesktopPromoScreenPresenter :
    MvpPresenter<QuickImportDesktopPromoScreenView>(),
    QuickImportPromoController.Listener {
    companion object
    private val analytics = Analytics.getInstance()
    /**
     * Passing this as the listener routes the controller's onError, onStepChanged, onClose,
     * onProcessing and onReset calls back into this presenter.
     */
    private val promoController = QuickImportPromoController(
        QuickImportPromoSender(MainInstance.primarySynchronizer),
        this
    )

    fun onCloseClicked() {
        presenterScope.launch {
            viewState.dismiss()
        }
    }

    fun onImportClicked() {
        // Analytics is tracked, then Done and Success are shown, all before sendEmail is called in
        // the same coroutine.
        presenterScope.launch {
            analytics.trackQuickImportSent()
            viewState.showEvent(ViewEvent.Done)
            viewState.setProgressButtonState(ButtonState.Success)
            promoController.sendEmail()
        }
    }

    fun onImportCompleted() {
        presenterScope.launch {
            analytics.trackQuickImportCompleted()
            viewState.setButtonState(ButtonState.Success)
            viewState.showSuccess()
        }
    }

    fun showLoading() {
        presenterScope.launch {
            viewState.setButtonState(ButtonState.Loading)
        }
    }

    fun resetButtonAfterDelay() {
        presenterScope.launch {
            // Waits 500 ms before returning the button to Idle; delay suspends only this
            // coroutine, so other handlers still run meanwhile.
            delay(500)
            viewState.setButtonState(ButtonState.Idle)
        }
    }

    override fun onError(error: String) {
        presenterScope.launch {
            viewState.setProgressButtonState(ButtonState.Idle)
            viewState.showEvent(ViewEvent.CustomError(error))
        }
    }

    /**
     * The step value is ignored; any step change returns the progress button to Idle.
     */
    override fun onStepChanged(step: Int) {
        presenterScope.launch {
            viewState.setProgressButtonState(ButtonState.Idle)
        }
    }

    override fun onClose() {
        presenterScope.launch {
            viewState.setProgressButtonState(ButtonState.Loading)
            viewState.showEvent(ViewEvent.Close)
        }
    }

    /**
     * setupViews runs once, when the first view attaches.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupViews()
    }

    override fun onProcessing() {
        presenterScope.launch {
            viewState.setProgressButtonState(ButtonState.Loading)
            viewState.showEvent(ViewEvent.Retry)
        }
    }

    override fun onReset() {
        presenterScope.launch {
            viewState.setProgressButtonState(ButtonState.Idle)
        }
    }

    /**
     * One-off events for showEvent; CustomError carries the message received in onError.
     */
    sealed class ViewEvent {
        object Close : ViewEvent()
        object Retry : ViewEvent()
        object Done : ViewEvent()
        data class CustomError(val errorMessage: String) : ViewEvent()
    }
}
