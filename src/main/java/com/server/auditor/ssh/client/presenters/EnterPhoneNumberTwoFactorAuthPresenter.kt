/*
 * Drives a phone-number entry screen for two-factor registration. The view submits a number, and
 * the presenter shows progress and passes the number, with the constructor token, to the register
 * interactor. The interactor reports back through the callback methods this class implements. Each
 * of those callbacks hides progress and then shows one outcome: success, an error message, cancel
 * or skip. All view calls run inside presenterScope coroutines.
 */
package com.server.auditor.ssh.client.presenters

import app.account.TwoFactorByAuthyRegisterInteractor
import analytics.Analytics
import com.server.auditor.ssh.client.contracts.EnterPhoneNumberTwoFactorAuthView
import app.di.ServiceLocator
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.auth.twofa.TwoFactorRepository2

class EnterPhoneNumberTwoFactorAuthPresenter(private val token: String) :
    MvpPresenter<EnterPhoneNumberTwoFactorAuthView>(), TwoFactorByAuthyRegisterInteractor.TwoFactorByAuthyRegisterCallback {

    private val repository = Analytics.getInstance()
    private val interactor: TwoFactorByAuthyRegisterInteractor

    init {
        val serviceLocator = ServiceLocator
        // The interactor gets this presenter as its callback, so its results arrive at the
        // override methods below.
        interactor = TwoFactorByAuthyRegisterInteractor(
            TwoFactorRepository2(
                serviceLocator.primarySyncClientFactory,
                serviceLocator.ioExecutor
            ), this
        )
    }

    /**
     * Runs when Moxy attaches the first view; the screen view is logged before the view is
     * initialized.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            repository.logScreenView()
            viewState.initView()
        }
    }

    override fun onRegisterSucceeded(token: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showSuccess()
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showError(message)
        }
    }

    /**
     * Only switches the view back to phone input; nothing is sent to the interactor.
     */
    fun onRetryClicked() {
        presenterScope.launch { viewState.showPhoneInput() }
    }

    /**
     * Progress is shown before register is called, and each callback starts by hiding it again.
     */
    fun submitPhoneNumber(phoneValue: String) {
        presenterScope.launch {
            viewState.showProgress()
            interactor.register(phoneValue, token)
        }
    }

    override fun onVerificationRequired() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showCancel()
        }
    }

    override fun onRegisterCancelled() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showSkip()
        }
    }
}
