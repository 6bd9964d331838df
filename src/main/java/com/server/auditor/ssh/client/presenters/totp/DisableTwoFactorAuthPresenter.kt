/*
 * Presenter for the screen that turns off two-factor authentication. The view sends in the typed
 * code, and disableTwoFactor shows loading and passes that code with the constructor token to
 * TwoFactorDisableInteractor. The interactor reports back through the callback methods here. Each
 * callback hides loading and then shows a single outcome on the view. The interactor is built in
 * init with this presenter as its callback.
 */
package com.server.auditor.ssh.client.presenters.totp

import app.account.TwoFactorDisableInteractor
import app.auth.twofa.TwoFactorRepository
import app.di.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.SessionView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class DisableTwoFactorAuthPresenter (private val token: String) : MvpPresenter<SessionView>(), TwoFactorDisableInteractor.TwoFactorDisableCallback {
    /**
     * This starts empty and is replaced on every onCodeEntered; disableTwoFactor sends whatever
     * value it holds at that moment.
     */
    private var code: String = ""
    private val twoFactorInteractor: TwoFactorDisableInteractor

    //Two Factor Interactor callback

    override fun onDisableSucceeded() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.closeScreen()
        }
    }

    override fun onError(message: String) {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showErrorMessage(message)
        }
    }

    //View callbacks
    public override fun attachView(sessionView: SessionView?) {
        super.attachView(sessionView)
        // This runs on every attach, including a re-attach, while initView below runs only on the
        // first one.
        viewState.showKeyboard()
    }

    protected override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun onResendClicked() {
        presenterScope.launch {
            viewState.proceed()
        }
    }

    fun disableTwoFactor() {
        presenterScope.launch {
            viewState.showLoading()
            twoFactorInteractor.disable(code, token)
        }
    }

    override fun onNetworkError() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showHostSettings()
        }
    }

    fun openTerminal() {
        presenterScope.launch {
            viewState.showTerminal()
        }
    }

    fun onCodeEntered(code: String) {
        presenterScope.launch {
            this@DisableTwoFactorAuthPresenter.code = code
            // Passing null clears any earlier error as soon as the user edits the code.
            viewState.showErrorMessage(null)
            viewState.setConnectEnabled(hasValidCode())
        }
    }

    override fun onStepRequired() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showConnectionStatus()
        }
    }

    override fun onThrottled(sessionCount: Int) {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showSessionCount(sessionCount)
        }
    }

    override fun onUnexpectedError() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.hideSaveButton()
        }
    }

    override fun onTokenExpired() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showSaveButton()
        }
    }

    private fun hasValidCode(): Boolean {
        // Whitespace alone does not count: "   " has length 3 but is blank, so the result is
        // false, while "123456" gives true.
        return code.length != 0 && !code.isBlank()
    }

    companion object {}

    init {
        val serviceLocator = ServiceLocator
        // Passing this while still in init makes the presenter the target of all interactor
        // callbacks.
        twoFactorInteractor = TwoFactorDisableInteractor (
                TwoFactorRepository(serviceLocator.primarySyncClientFactory, serviceLocator.ioExecutor),
                TermiusStorage.getInstance().getInsensitiveKeyValueRepository(),
        this)
    }
}
