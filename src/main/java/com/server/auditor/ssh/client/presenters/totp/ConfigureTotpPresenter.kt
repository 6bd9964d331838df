/*
 * Runs the two steps of turning two-factor on. On first attach it disables the enable button,
 * shows progress and has the register interactor register with the token; the interactor answers
 * through the callback methods here, and success hides progress and shows the secret. Each code
 * edit trims and stores the code, clears any error and enables the button only for a non-empty
 * code. A click sends the stored code and the same token to the enable interactor. Each failure
 * callback here ends in onError, which hides progress before showing its message.
 */
package com.server.auditor.ssh.client.presenters.totp

import app.account.TwoFactorByTotpRegisterInteractor
import app.account.TwoFactorEnableInteractor
import app.auth.twofa.TwoFactorRepository
import app.di.ServiceLocator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ConfigureTotpView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import twofactor.TwoFactorRegistrar

/**
 * Registers an authenticator app for the account, shows its secret, and turns two-factor on with a current
 * code from the app; [token] is the security token of the password step.
 */
class ConfigureTotpPresenter(private val token: String) : MvpPresenter<ConfigureTotpView>(),
    TwoFactorByTotpRegisterInteractor.TwoFactorByTotpRegisterCallback,
    TwoFactorEnableInteractor.TwoFactorEnableCallback {

    /**
     * Latest code as trimmed by onCodeChanged; it stays empty until the first edit, which matches
     * the button being off from the start.
     */
    private var code = ""
    /**
     * Both interactors get this presenter as their callback, so their results arrive in the
     * override methods below.
     */
    private val registerInteractor = TwoFactorByTotpRegisterInteractor(
        TwoFactorRegistrar(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor), this
    )
    private val enableInteractor = TwoFactorEnableInteractor(
        TwoFactorRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor),
        TermiusStorage.getInstance().insensitiveKeyValueRepository,
        this
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setEnableButtonEnabled(false)
        presenterScope.launch {
            viewState.showProgress()
            registerInteractor.register(token)
        }
    }

    fun onCodeChanged(code: String) {
        // Only the ends are trimmed: " 123456 " becomes "123456", and a code of only spaces
        // becomes empty and keeps the button off.
        this.code = code.trim()
        viewState.showError(null)
        viewState.setEnableButtonEnabled(this.code.isNotEmpty())
    }

    fun onEnableClicked() {
        presenterScope.launch {
            viewState.showProgress()
            // Sends the stored code, not the field's text; the method itself does not check for an
            // empty code and relies on the disabled button.
            enableInteractor.enable(code, token)
        }
    }

    override fun onRegisterSucceeded(secureToken: String, email: String, secretToken: String, twoFactorIssuer: String) {
        viewState.hideProgress()
        viewState.showSecret(secretToken, email, twoFactorIssuer)
    }

    /**
     * A cancelled registration is reported with the no-internet message.
     */
    override fun onRegisterCancelled() = onNetworkError()

    override fun onRegisterRetryRequired() = onUnexpectedError()

    override fun showError(error: String) = onError(error)

    override fun onEnableSucceeded() {
        viewState.hideProgress()
        viewState.closeEnabled()
    }

    override fun onStepRequired() = onUnexpectedError()

    override fun onError(error: String) {
        viewState.hideProgress()
        viewState.showError(error)
    }

    /**
     * The wait in seconds is put into the message, so 30 shows the throttled text with 30 in it.
     */
    override fun onThrottled(seconds: Int) = onError(getString(R.string.two_factor_throttled, seconds))

    override fun onNetworkError() = onError(getString(R.string.toast_internet_available))

    override fun onUnexpectedError() = onError(getString(R.string.login_registration_unexpected_error))

    override fun onTokenExpired() = onError(getString(R.string.two_factor_token_expired))

    /**
     * Strings come from the application context, so a message can be built without a view
     * attached.
     */
    private fun getString(id: Int, vararg args: Any): String = TermiusApplication.getAppContext().getString(id, *args)
}
