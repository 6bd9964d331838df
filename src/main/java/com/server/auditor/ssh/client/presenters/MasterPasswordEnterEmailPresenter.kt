package com.server.auditor.ssh.client.presenters

import app.history.EmailValidator
import app.util.NetworkChecker
import com.server.auditor.ssh.client.contracts.MasterPasswordEnterEmailView
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Presenter of the e-mail step that starts signing in again after the session ended. The e-mail
 * is checked here; whether an account has it and the password fits is left to the password step.
 */
class MasterPasswordEnterEmailPresenter(
    private var email: String
) : MvpPresenter<MasterPasswordEnterEmailView>() {

    private val emailValidator = EmailValidator()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setEmail(email)
        viewState.setLoginEnabled(emailValidator.validateEmail(email).isValid)
        viewState.showKeyboard()
    }

    /**
     * The listeners are bound on every attach, since a view made again has none.
     */
    override fun attachView(view: MasterPasswordEnterEmailView?) {
        super.attachView(view)
        viewState.onViewReady()
    }

    fun onEmailChanged(email: String) {
        presenterScope.launch {
            this@MasterPasswordEnterEmailPresenter.email = email.trim()
            viewState.showHelpDialog(null)
            viewState.setLoginEnabled(emailValidator.validateEmail(this@MasterPasswordEnterEmailPresenter.email).isValid)
        }
    }

    fun onNextClicked() {
        presenterScope.launch {
            val result = emailValidator.validateEmail(email)
            if (!result.isValid) {
                viewState.showHelpDialog(result.message)
                return@launch
            }
            viewState.hideKeyboard()
            NetworkChecker.checkConnectivity { isConnected ->
                if (isConnected) {
                    viewState.navigateToEnterPassword(EmailAuthentication(email))
                } else {
                    viewState.showInternetAvailable()
                }
            }
        }
    }

    /**
     * The robot check is not asked for on this step; a token that comes anyway lets the step go on.
     */
    fun onRecaptchaTokenReceived(token: String) {
        onNextClicked()
    }

    fun onRecaptchaFailed() {
        presenterScope.launch {
            viewState.showUnexpectedError()
        }
    }

    fun onSsoTokenReceived(token: String) {
        presenterScope.launch {
            if (token.isEmpty()) {
                viewState.showGenericError()
            } else {
                viewState.navigateToEnterPassword(EnterpriseSingleSignOnAuthentication(email, token))
            }
        }
    }

    fun onSsoError(errorCode: Int?) {
        presenterScope.launch {
            viewState.showEnterpriseUserNotExist()
        }
    }

    fun onLogoutClicked() {
        presenterScope.launch {
            viewState.hideKeyboard()
            viewState.navigateToLogoutFlow()
        }
    }

    /**
     * Signed out: the flow has nothing left to sign in to.
     */
    fun onLogoutResult(isLoggedOut: Boolean) {
        presenterScope.launch {
            if (isLoggedOut) {
                viewState.onFinishFlow()
            }
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.hideKeyboard()
            viewState.onFinishFlow()
        }
    }
}
