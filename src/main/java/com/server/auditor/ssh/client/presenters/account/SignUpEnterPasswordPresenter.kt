/*
 * Keeps the typed password as one encoded byte array and drives two chained interactors from it.
 * Each edit goes through onPasswordChanged, which re-encodes the text, rates it and enables
 * continue only for a password the validator accepts. Continue, or a security-token callback from
 * the screen, reaches startSignUp, which hands a copy of the bytes to AuthenticationInteractor on
 * the IO dispatcher. Its AuthenticationCallback results come back here; on completion
 * LoginPresenter signs in with the same model and bytes and answers through the LoginCallback
 * overrides. Every failure from either stage funnels into showFailure, and only onSessionReady
 * finishes the screen.
 */
package com.server.auditor.ssh.client.presenters.account

import analytics.Analytics
import android.app.Activity
import android.text.Editable
import androidx.core.content.edit
import app.account.PasswordBreachChecker
import app.account.PasswordStrengthMeter
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.history.IntroductoryOfferPrefs
import app.history.PasswordValidator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import app.util.NetworkChecker
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.SignUpEnterPasswordView
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.SecurityToken
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import cryptosystem.CryptoSystem
import device.DeviceInfoRepository
import encryptionschema.LoginApiRepository
import grpc.SecureKeyGenerator
import grpc.SignInGrpcRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.AuthenticationInteractor
import login.LoginPresenter
import moxy.MvpPresenter
import moxy.presenterScope
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import java.util.Arrays
import app.sync3.PasswordBreachChecker as BreachCheckRepository

/**
 * The password step of sign-up: the meter rates the password as it is typed, the breach check runs on request,
 * and continue signs the account up (SRP verifier over gRPC) and then signs it in, which ends the flow with the
 * account signed in. reCAPTCHA and Play Integrity are not available, so a sign-up goes without their token when
 * the screen reports them failed.
 */
class SignUpEnterPasswordPresenter(
    private val actionType: Int,
    private val authenticationModel: AuthenticationModel,
    private val isNewAccount: Boolean,
    private val isPasswordRequired: Boolean,
) : MvpPresenter<SignUpEnterPasswordView>(),
    AuthenticationInteractor.AuthenticationCallback,
    LoginPresenter.LoginCallback {

    /**
     * Encoded password from the latest edit, empty before any typing; each edit replaces the
     * array, while clearPassword zeroes the current one in place on back, on leaving for sign-in,
     * on success and on destroy.
     */
    private var password = ByteArray(0)
    private val termiusStorage = TermiusStorage.getInstance()
    private val avoAnalytics = Analytics.getInstance()
    private val passwordValidator = PasswordValidator()
    private val strengthMeter = PasswordStrengthMeter()
    private val breachChecker = PasswordBreachChecker(
        BreachCheckRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.networkDispatcher),
        avoAnalytics,
    )
    /**
     * Sign-up stage; it gets this presenter as its callback, so its results arrive in the
     * overrides under the Sign-up heading.
     */
    private val signUpInteractor = AuthenticationInteractor(
        SecureKeyGenerator(),
        SrpSessionRepository(),
        avoAnalytics,
        this,
    )
    /**
     * Sign-in stage run after sign-up completes; it is bound to presenterScope and reports to the
     * overrides under the sign-in heading.
     */
    private val signInInteractor = LoginPresenter(
        SignInGrpcRepository(),
        LoginApiRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor, ServiceLocator.jsonConfig),
        SrpSessionRepository(),
        CryptoSystem(),
        DeviceInfoRepository(),
        AppApiKeyRepository(termiusStorage),
        AnalyticsFlushController(avoAnalytics, Dispatchers.Main),
        DependencyContainer.getInstance().syncServiceHelper,
        termiusStorage,
        ClearSharedEntitiesOfExTeamMemberInteractor(termiusStorage),
        avoAnalytics,
        presenterScope,
        this,
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onSetupListeners()
        // Continue, breach check, warning and suggestion start disabled or hidden because the
        // field is empty until the first onPasswordChanged.
        viewState.setContinueEnabled(false)
        viewState.setCheckBreachVisible(false)
        viewState.setWarningVisible(false)
        viewState.setSuggestionVisible(false)
        viewState.showKeyboardIfPortrait()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearPassword()
    }

    fun onPasswordChanged(text: Editable?) {
        presenterScope.launch {
            viewState.showFieldError(null)
            password = encodePassword(text)
            // The account's e-mail is passed along with the password so the meter can weigh the
            // password against it.
            val strength = strengthMeter.evaluatePassword(password, listOf(email()))
            viewState.setPasswordStrength(strength.score)
            viewState.setWarningVisible(strength.warnings.isNotEmpty())
            // Only the first warning and the first suggestion are shown; the visibility calls hide
            // those views when the lists are empty.
            strength.warnings.firstOrNull()?.let { viewState.showWarning(it) }
            viewState.setSuggestionVisible(strength.suggestions.isNotEmpty())
            strength.suggestions.firstOrNull()?.let { viewState.showSuggestion(it) }
            // The breach check is offered for any non-empty password, even one the validator still
            // rejects, while continue needs a valid one.
            viewState.setCheckBreachVisible(password.isNotEmpty())
            viewState.setContinueEnabled(passwordValidator.validatePassword(password).isValid)
        }
    }

    fun checkBreach() {
        presenterScope.launch {
            viewState.setPasswordProgressVisible(true)
            val result = breachChecker.checkPasswordBreached(password)
            viewState.setPasswordProgressVisible(false)
            when (result) {
                PasswordBreachChecker.BreachCheckResult.Breached -> viewState.showPasswordBreached()
                PasswordBreachChecker.BreachCheckResult.NotBreached -> viewState.showPasswordNotPwned()
                // Unavailable and Unsupported share one error message, so the user only learns
                // that the check did not run.
                PasswordBreachChecker.BreachCheckResult.Unavailable,
                PasswordBreachChecker.BreachCheckResult.Unsupported -> viewState.showHibpError()
            }
        }
    }

    /** Continue: a valid password signs the account up once the network is there. */
    fun checkAccountExistence() {
        presenterScope.launch {
            // Validated again here rather than relying on the button state; an invalid password
            // disables continue and stops before any network check.
            val validation = passwordValidator.validatePassword(password)
            if (!validation.isValid) {
                viewState.showFieldError(null)
                viewState.setContinueEnabled(false)
                return@launch
            }
            // The result arrives in a callback; with a connection the sign-up starts with the
            // model as given, without a security token.
            NetworkChecker.checkConnectivity { isConnected ->
                if (isConnected) {
                    startSignUp(authenticationModel)
                } else {
                    viewState.showGenericError()
                }
            }
        }
    }

    /**
     * A token from the screen goes into a copy of the model through withSecurityToken;
     * onRecaptchaFailed and onIntegrityTokenFailed sign up with the original model instead.
     */
    fun onRecaptchaTokenReceived(token: String) = startSignUp(withSecurityToken(SecurityToken.ReCaptchaToken(token)))

    fun onRecaptchaFailed() = startSignUp(authenticationModel)

    fun onIntegrityTokenReceived(token: String) =
        startSignUp(withSecurityToken(SecurityToken.PlayIntegrityToken(token)))

    fun onIntegrityTokenFailed() = startSignUp(authenticationModel)

    /** Back: leaves the step and forgets the password. */
    fun resetFlow() {
        presenterScope.launch {
            viewState.clearPasswordField()
            // Both the view field and the stored bytes are wiped before navigating, so the
            // password does not outlive this step.
            clearPassword()
            viewState.navigateBack()
        }
    }

    /** The account exists already: on to signing in to it. */
    fun resetScreen() {
        presenterScope.launch {
            viewState.clearPasswordField()
            clearPassword()
            viewState.navigateToSignInChooser(actionType, false, isPasswordRequired)
        }
    }

    private fun startSignUp(model: AuthenticationModel) {
        presenterScope.launch {
            viewState.showProcessingDialogIfNeeded()
            // Continue stays disabled from here until showFailure or showCancelled enable it
            // again, which blocks a second sign-up while one is running.
            viewState.setContinueEnabled(false)
            launch(Dispatchers.IO) {
                // The interactor gets its own copy, so clearPassword zeroing the field array does
                // not alter the bytes this sign-up is using; the work runs on IO as a child of
                // presenterScope.
                signUpInteractor.startSignUp(model, password.copyOf(), false)
            }
        }
    }

    private fun withSecurityToken(token: SecurityToken): AuthenticationModel =
        (authenticationModel as? EmailAuthentication)?.copy(securityToken = token) ?: authenticationModel

    private fun showFailure(message: String?) {
        presenterScope.launch {
            viewState.hideProcessingDialog()
            // Continue comes back only if there is a password, and the error goes to the field
            // only when a message exists; for example showError("  ") and onLimitReached() both
            // end in the generic error.
            viewState.setContinueEnabled(password.isNotEmpty())
            if (message.isNullOrBlank()) viewState.showGenericError() else viewState.showFieldError(message)
        }
    }

    // Sign-up

    override fun showSignUpComplete() {
        presenterScope.launch {
            // Sign-in uses the original model, not the token-carrying copy from withSecurityToken,
            // and the stored password bytes themselves rather than a copy.
            signInInteractor.startAuthentication(authenticationModel, password)
        }
    }

    override fun showEmailError(str: String) {
        // The message text is not used; the existing-account dialog is shown in its place.
        presenterScope.launch {
            viewState.hideProcessingDialog()
            viewState.showExistingAccountDialog()
        }
    }

    override fun showGenericError() = showFailure(null)

    override fun showSuccess() {
        presenterScope.launch { viewState.hideProcessingDialog() }
    }

    override fun showError(str: String) = showFailure(str)

    override fun showWarning(str: String) = showFailure(str)

    override fun showCancelled() {
        presenterScope.launch {
            viewState.hideProcessingDialog()
            viewState.setContinueEnabled(password.isNotEmpty())
        }
    }

    override fun showMessage(str: String) = showFailure(str)

    override fun showConnectionError() = showFailure(null)

    // Sign-in after sign-up

    override fun onSessionReady(isBiometricsAvailable: Boolean) {
        presenterScope.launch {
            // Marks the welcome slides as seen under the same key WelcomeScreenPresenter sets
            // after its last slide, so a finished sign-up skips them too.
            termiusStorage.insensitiveKeyValueRepository.edit {
                putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true)
            }
            // The session and introductory-offer flags are written and the password wiped before
            // the activity finishes with RESULT_OK.
            termiusStorage.isSessionReady = true
            IntroductoryOfferPrefs(termiusStorage).setIntroductoryOfferFlowNeeded(true)
            avoAnalytics.trackSignUp(true)
            viewState.hideProcessingDialog()
            clearPassword()
            viewState.finishWithResult(Activity.RESULT_OK)
        }
    }

    override fun onServerError(message: String) = showFailure(message)

    override fun onCodeError(code: Int?) = showFailure(null)

    override fun onDetailsError(message: String) = showFailure(message)

    override fun onMessageReceived(message: String) = showFailure(message)

    /**
     * The first Authy error text goes to the field; a null or empty list gives null, which
     * showFailure turns into the generic error, as onMinimalVersionError does below.
     */
    override fun onAuthyTokenError(error: AuthyTokenErrorModel) = showFailure(error.authyErrors?.firstOrNull())

    override fun onInvalidCredentials(message: String) = showFailure(message)

    override fun onLimitReached() = showFailure(null)

    override fun onWarningMessage(message: String) = showFailure(message)

    override fun onDisconnected() = showFailure(null)

    override fun onUnknownError() = showFailure(null)

    override fun onSessionExpired() = showFailure(null)

    override fun onLoggedOut() = showFailure(null)

    override fun onCancelled() = showCancelled()

    override fun onMinimalVersionError(model: MinimalVersionErrorModel) = showFailure(model.error.firstOrNull())

    override fun onErrorMessage(message: String) = showFailure(message)

    /**
     * The when has no else branch, so it compiles only while these three types cover every
     * AuthenticationModel; a new model type must be added here.
     */
    private fun email(): String = when (authenticationModel) {
        is EmailAuthentication -> authenticationModel.email
        is EnterpriseSingleSignOnAuthentication -> authenticationModel.email
        is FirebaseSingleSignOnAuthentication -> authenticationModel.email
    }

    private fun clearPassword() {
        Arrays.fill(password, 0.toByte())
    }

    /** The password as the sign-in steps send it: Base64 of its UTF-8 bytes, the char copy wiped. */
    private fun encodePassword(text: Editable?): ByteArray {
        // Null, empty and whitespace-only text all give an empty array; for example "   " yields
        // zero bytes, which hides the breach check.
        if (text.isNullOrBlank()) {
            return ByteArray(0)
        }
        // Chars are read into an array instead of through toString so this copy can be zeroed
        // right after encoding.
        val chars = CharArray(text.length)
        text.getChars(0, text.length, chars, 0)
        val encoded = Base64Codec.encode(chars)
        Arrays.fill(chars, 0.toChar())
        return encoded
    }
}
