/*
 * Drives an email entry screen that leads to sign-in, sign-up or SSO. It keeps a trimmed copy of
 * the typed email and checks its format locally. It then passes the email, with an optional
 * response token, to LoginInputValidator, which answers through the overridden callback methods.
 * Those callbacks hide progress, then either navigate or show a message. Navigation calls carry
 * the constructor's mode and flags, and view updates run inside presenterScope.
 */
package com.server.auditor.ssh.client.presenters.account

import accountcheck.AccountCheckRepository
import analytics.Analytics
import analytics.AnalyticsScreen
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.SignUpEnterEmailView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.EmailCheckResult
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import app.di.ServiceLocator
import emailcheck.EmailCheckRepository
import kotlinx.coroutines.launch
import auth.login.LoginInputValidator
import moxy.MvpPresenter
import moxy.presenterScope
import app.history.EmailValidator

class SignUpEnterEmailPresenter(
    private val mode: Int,
    private val isFirstFlag: Boolean,
    private val isSecondFlag: Boolean
) : LoginInputValidator.LoginInputCallback, MvpPresenter<SignUpEnterEmailView>() {
    /**
     * Holds the trimmed input; it starts empty, so onFirstViewAttach disables Next until something
     * is typed.
     */
    private var email: String = ""
    private val analytics: Analytics
    private val emailValidator: EmailValidator
    private val loginInputValidator: LoginInputValidator

    init {
        analytics = Analytics.getInstance()
        emailValidator = EmailValidator()
        // The presenter passes itself as the callback, so check results arrive in onEmailChecked,
        // onSsoRedirect and the error methods below.
        loginInputValidator =
            LoginInputValidator(
                EmailCheckRepository(ServiceLocator.instance.primarySyncClientFactory, ServiceLocator.instance.ioExecutor),
                AccountCheckRepository(ServiceLocator.instance.primarySyncClientFactory, ServiceLocator.instance.ioExecutor),
                this
            )
    }

    /**
     * The format message is shown whether or not the email passes. Only a valid email clears the
     * error, shows progress and reaches LoginInputValidator.
     */
    private suspend fun handleEmail(email: String, responseToken: String?) {
        val validationInfo: EmailCheckResult = emailValidator.validateEmail(email)
        viewState.showMessage(validationInfo.message)
        if (validationInfo.isValid) {
            viewState.hideEmailError()
            viewState.showProgress()
            // The check runs as a separate coroutine, so handleEmail returns without waiting.
            // Progress stays visible until one of the callbacks hides it.
            presenterScope.launch {
                loginInputValidator.validateLogin(email, responseToken)
            }
        }
    }

    fun onSsoClick() {
        presenterScope.launch {
            viewState.showSsoLoading()
        }
    }

    override fun onSsoRedirect(email: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.navigateToSso(mode, EmailAuthentication(email), isFirstFlag, isSecondFlag)
        }
    }

    /**
     * Submits without a token; onTokenReceived follows the same path with one.
     */
    fun onEmailSubmitted() {
        presenterScope.launch {
            handleEmail(email, null)
        }
    }

    fun onEmailChanged(rawEmail: String) {
        presenterScope.launch {
            this@SignUpEnterEmailPresenter.email = rawEmail.trim()
            viewState.setNextEnabled(!this@SignUpEnterEmailPresenter.email.isBlank())
            // Clears any earlier validation message as soon as the text changes.
            viewState.showMessage(null)
        }
    }

    fun onBackClick() {
        presenterScope.launch {
            viewState.hideEmailError()
            viewState.showLoginButton()
        }
    }

    /**
     * Navigation uses the checked email rather than the presenter's current one, so an edit made
     * while the check runs is not passed on.
     */
    override fun onEmailChecked(isRegistered: Boolean, email: String) {
        presenterScope.launch {
            viewState.hideProgress()
            if (isRegistered) {
                viewState.navigateToSignIn(
                    mode,
                    EmailAuthentication(
                        email
                    ),
                    isFirstFlag,
                    isSecondFlag
                )
            } else {
                viewState.navigateToSignUp(
                    mode,
                    EmailAuthentication(
                        email
                    ),
                    isFirstFlag,
                    isSecondFlag
                )
            }
        }
    }

    fun onTokenReceived(responseToken: String) {
        presenterScope.launch {
            handleEmail(email, responseToken)
        }
    }

    /**
     * Opens the sign-up step directly, without running the email check.
     */
    fun onRegisterClick() {
        presenterScope.launch {
            viewState.showSignUpStep(mode, isSecondFlag, isFirstFlag)
        }
    }

    override fun onUsernameAvailable() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showMessage(ConnectionInfo.MessageResId(R.string.toast_internet_available))
        }
    }

    /**
     * The given error text is not displayed; the view only shows its username-taken state.
     */
    override fun showUsernameError(error: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showUsernameTaken()
        }
    }

    override fun showError(error: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showMessage(ConnectionInfo.ErrorMessage(error))
        }
    }

    /**
     * Runs on the first attach only. It syncs Next with the current email and logs email as the
     * auth method.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initViews()
        viewState.setNextEnabled(!email.isBlank())
        viewState.setMode(mode)
        analytics.logAuthMethod(AnalyticsScreen.AuthMethodType.EMAIL)
    }

    /**
     * Unlike onFirstViewAttach, this runs on every attach, so setupView repeats for each view that
     * attaches.
     */
    override fun attachView(view: SignUpEnterEmailView) {
        super.attachView(view)
        viewState.setupView()
    }
}
