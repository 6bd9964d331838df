/*
 * Runs the email step of sign-in. The view reports edits, submits and tokens, and the presenter
 * stores the trimmed email and checks its format locally. A valid email goes, with an optional
 * token, to LoginInputValidator, which answers through the LoginInputCallback overrides. Each
 * answer hides progress and sends the view to password login, sign-up, SSO or an error message.
 * The stored email is the shared state: only onEmailChanged writes it, and both submit paths read
 * it, so edits must reach the presenter before a submit.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.SignInEnterEmailView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import app.di.ServiceLocator
import app.history.EmailValidator
import auth.login.LoginInputValidator
import emailcheck.EmailCheckRepository as ApiClient
import accountcheck.AccountCheckRepository as AuthRepository
import analytics.Analytics
import analytics.AnalyticsScreen
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

public class SignInEnterEmailPresenter(
    private val authType: Int,
    private val isFirstLaunch: Boolean,
    private val isAutoSignIn: Boolean
) : MvpPresenter<SignInEnterEmailView>(),
    LoginInputValidator.LoginInputCallback {
    /**
     * Used only in onFirstViewAttach, to log email as the chosen auth method.
     */
    private val settings = Analytics.getInstance()
    private val emailValidator = EmailValidator()
    /**
     * The presenter passes itself as the callback, so results from both repositories come back
     * through the override methods in this class. Both repositories share the locator's sync
     * client factory and IO executor.
     */
    private val authInteractor =
        ServiceLocator.instance.let { locator ->
            LoginInputValidator(
                ApiClient(locator.primarySyncClientFactory, locator.ioExecutor),
                AuthRepository(locator.primarySyncClientFactory, locator.ioExecutor),
                this@SignInEnterEmailPresenter
            )
        }
    /**
     * Starts empty, so the Continue button starts disabled until onEmailChanged stores non-blank
     * text.
     */
    private var email = ""

    /**
     * The error text is not shown; the view switches to its username-not-found state.
     */
    override fun showUsernameError(error: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showUsernameNotFound()
        }
    }

    override fun onUsernameAvailable() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showErrorMessage(
                ConnectionInfo.MessageResId(R.string.toast_internet_available)
            )
        }
    }

    /**
     * Navigates with the email given by the interactor, not the stored one.
     */
    override fun onSsoRedirect(email: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.navigateToSso(
                authType,
                EmailAuthentication(email),
                isAutoSignIn,
                isFirstLaunch
            )
        }
    }


    /**
     * Runs only on the first attach; with the initial empty email, Continue is disabled.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupViews()
        viewState.setContinueEnabled(!email.isBlank())
        viewState.setAuthType(authType)
        settings.logAuthMethod(AnalyticsScreen.AuthMethodType.EMAIL)
    }

    /**
     * Both branches build EmailAuthentication from the checked email argument, not from the
     * presenter's current one.
     */
    override fun onEmailChecked(isEmailValid: Boolean, email: String) {
        presenterScope.launch {
            viewState.hideProgress()

            if (isEmailValid) {
                viewState.navigateToPasswordLogin(
                    authType,
                    EmailAuthentication(email),
                    isAutoSignIn,
                    isFirstLaunch
                )
            } else {
                viewState.navigateToSignUp(
                    authType,
                    EmailAuthentication(email),
                    isAutoSignIn,
                    isFirstLaunch
                )
            }
        }
    }

    override fun showError(error: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showErrorMessage(ConnectionInfo.ErrorMessage(error))
        }
    }

    /**
     * Unlike onFirstViewAttach, this runs on every attach, so onViewAttached repeats after the
     * view is re-created.
     */
    override fun attachView(view: SignInEnterEmailView?) {
        super.attachView(view)
        viewState.onViewAttached()
    }

    fun hideLoading() {
        presenterScope.launch {
            viewState.hideLoading()
        }
    }

    /**
     * Submits the stored email without a token.
     */
    public fun validateCurrentEmail() {
        presenterScope.launch {
            processEmail(email, null)
        }
    }

    fun onEmailChanged(rawEmail: String) {
        presenterScope.launch {
            if (rawEmail != email) {
                email = rawEmail.trim()
                viewState.setContinueEnabled(!email.isBlank())
                viewState.showErrorMessage(null)
            }
        }
    }

    fun resetState() {
        presenterScope.launch {
            viewState.clearErrors()
            viewState.showInitialState()
        }
    }

    /**
     * Uses the stored email, so any edit made after the token request is what gets sent.
     */
    fun onTokenReceived(responseToken: String) {
        presenterScope.launch {
            processEmail(email, responseToken)
        }
    }

    private suspend fun processEmail(email: String, token: String?) {
        val result = emailValidator.validateEmail(email)
        // The message is shown whatever the result, so this result's message replaces any earlier
        // format error.
        viewState.showErrorMessage(result.message)
        if (result.isValid) {
            viewState.clearErrors()
            viewState.showLoading()
            // A separate coroutine lets processEmail return right after showing loading; the
            // result arrives later through the callbacks. An invalid format sends no request and
            // shows no loading.
            presenterScope.launch {
                authInteractor.validateLogin(email, token)
            }
        }
    }
}
