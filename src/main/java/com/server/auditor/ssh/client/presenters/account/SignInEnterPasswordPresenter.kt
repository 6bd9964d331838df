/*
 * Drives the sign-in password screen. It keeps the typed password as a byte array and enables the
 * sign-in button while the validator accepts it. On submit it checks connectivity, then hands the
 * authentication model and password to a LoginPresenter. That LoginPresenter reports back through
 * the LoginCallback methods overridden here, and they run on presenterScope to hide the progress
 * indicator and then show an error, a dialog or the next screen. Errors passed in from outside as
 * a LoginErrorContainer are routed to the same callbacks. The password array is shared by
 * validation, sign-in and the error screens, and it is zero-filled on success, reset and destroy.
 */
package com.server.auditor.ssh.client.presenters.account

import android.text.Editable

import androidx.core.content.edit

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.SignInEnterPasswordView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorType
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel

import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository

import analytics.Analytics

import grpc.SignInGrpcRepository

import cryptosystem.CryptoSystem

import device.DeviceInfoRepository

import app.teamkey.Base64Codec

import encryptionschema.LoginApiRepository

import app.history.PasswordValidator

import login.LoginPresenter

import app.di.DependencyContainer
import app.di.ServiceLocator

import app.util.NetworkChecker
import app.util.exhaustive

import team.member.ClearSharedEntitiesOfExTeamMemberInteractor

import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

/**
 * authMode, ssoAllowed and passwordRequired are only forwarded to the view in showSignInForm.
 * authenticationModel picks the visible fields and the title, and it is the credential passed to
 * sign-in.
 */
class SignInEnterPasswordPresenter(
    private val authMode: Int,
    private val authenticationModel: AuthenticationModel,
    private val passwordRequired: Boolean,
    private val ssoAllowed: Boolean
) : MvpPresenter<SignInEnterPasswordView>(), LoginPresenter.LoginCallback {

    /**
     * Starts empty and is replaced on every text change with the output of encodePassword, not the
     * raw characters. clearPassword zero-fills whatever array is current at that moment.
     */
    private var password = ByteArray(0)
    private val passwordValidator = PasswordValidator()
    private val termiusStorage = TermiusStorage.getInstance()
    private val avoAnalytics = Analytics.getInstance()

    /**
     * Passing this as the callback and presenterScope as the scope means sign-in results come back
     * through the overrides below, and the work is tied to this presenter's lifetime.
     */
    private val signInInteractor = LoginPresenter(
        SignInGrpcRepository(),
        LoginApiRepository(
            ServiceLocator.primarySyncClientFactory,
            ServiceLocator.ioExecutor,
            ServiceLocator.jsonConfig
        ),
        SrpSessionRepository(),
        CryptoSystem(),
        DeviceInfoRepository(),
        AppApiKeyRepository(termiusStorage),
        AnalyticsFlushController(avoAnalytics, Dispatchers.Main),
        DependencyContainer.getInstance().syncServiceHelper,
        termiusStorage,
        ClearSharedEntitiesOfExTeamMemberInteractor(TermiusStorage.getInstance()),
        avoAnalytics,
        presenterScope,
        this
    )

    /**
     * Runs once per presenter, not once per view. The email field is shown only for
     * EmailAuthentication and the SSO controls only for the other models, so exactly one of the
     * two is visible.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initForm()
        viewState.setEmailVisible(authenticationModel is EmailAuthentication)
        viewState.setSsoVisible(authenticationModel !is EmailAuthentication)
        viewState.setTitle(resolveEmail(authenticationModel))

        avoAnalytics.trackScreenView(avoAnalytics.getScreenName(authenticationModel))
    }

    override fun onDestroy() {
        super.onDestroy()
        viewState.hideKeyboard()
        clearPassword()
    }

    /**
     * Unlike onFirstViewAttach, this runs on every attach, so initView is reapplied whenever a
     * view is (re)attached.
     */
    override fun attachView(view: SignInEnterPasswordView?) {
        super.attachView(view)
        viewState.initView()
    }

    /**
     * Any stale error is cleared first, then the password is re-encoded and the button state is
     * recomputed without showing a validation message. A null or blank text yields an empty array.
     */
    fun onPasswordChanged(text: Editable?) {
        presenterScope.launch {
            viewState.showPasswordError(null)

            password = encodePassword(text)
            viewState.setSignInEnabled(isPasswordValid())
        }
    }

    /**
     * With a stored local password the user is prompted for it; otherwise the screen is reset and
     * the view navigates back.
     */
    fun checkAuthMethod() {
        presenterScope.launch {
            if (termiusStorage.hasLocalPassword()) {
                viewState.showPasswordPrompt()
            } else {
                resetLoginState()
            }
        }
    }

    fun showSignInForm() {
        presenterScope.launch {
            viewState.showForm(authMode, authenticationModel, ssoAllowed, passwordRequired)
        }
    }

    /**
     * This and processLoginErrorRetry currently take the same path.
     */
    fun processLoginError(errorModel: LoginErrorContainer) {
        handleLoginError(errorModel)
    }

    fun processLoginErrorRetry(errorModel: LoginErrorContainer) {
        handleLoginError(errorModel)
    }

    /**
     * Maps each LoginErrorType onto one of the LoginCallback handlers. When an error's message is
     * blank, it falls back to onDisconnected, which shows the generic error.
     */
    private fun handleLoginError(container: LoginErrorContainer) {
        presenterScope.launch {
            when (val typedError = container.typedError) {
                is LoginErrorType.AppIsOutDated -> {
                    // takeIf returns null for an empty or whitespace-only message, so the elvis
                    // branch runs onDisconnected in that case.
                    typedError.message.takeIf { it.isNotBlank() }
                        ?.let { onWarningMessage(it) }
                        ?: onDisconnected()
                }
                is LoginErrorType.ClientNotAgreeServerPublicData -> {
                    onSessionExpired()
                }
                is LoginErrorType.CannotInitializeClientSession -> {
                    onLimitReached()
                }
                is LoginErrorType.LoginFailed -> {
                    onUnknownError()
                }
                is LoginErrorType.NetworkError -> {
                    onLoggedOut()
                }
                is LoginErrorType.KeyGenerationFail -> {
                    typedError.message.takeIf { it.isNotBlank() }
                        ?.let { onErrorMessage(it) }
                        ?: onDisconnected()
                }
                is LoginErrorType.SignInInvalidCredentials -> {
                    typedError.message.takeIf { it.isNotBlank() }
                        ?.let { onInvalidCredentials(it) }
                        ?: onDisconnected()
                }
                is LoginErrorType.SignInUnexpectedError -> {
                    onDisconnected()
                }
                is LoginErrorType.LoginMinimalVersionError -> {
                    onMinimalVersionError(typedError.error)
                }
                is LoginErrorType.LoginError -> {
                    typedError.message.takeIf { it.isNotBlank() }
                        ?.let { onDetailsError(it) }
                        ?: onDisconnected()
                }
                is LoginErrorType.UserScheduledToDelete -> {
                    typedError.message.takeIf { it.isNotBlank() }
                        ?.let { onMessageReceived(it) }
                        ?: onDisconnected()
                }
                is LoginErrorType.AuthIsBlocked -> {
                    onCodeError(typedError.seconds)
                }
                is LoginErrorType.TeamSSORequired -> {
                    onCancelled()
                }
            }.exhaustive
        }
    }

    /**
     * The order is: empty the input, hide the keyboard, zero the password bytes, then leave the
     * screen.
     */
    fun resetLoginState() {
        presenterScope.launch {
            viewState.resetPasswordField()
            viewState.hideKeyboard()
            clearPassword()
            viewState.navigateBack()
        }
    }

    /**
     * Validation runs with showError = true, so an invalid password gets its message shown and
     * sign-in stops there.
     */
    fun checkPasswordAndProceed() {
        presenterScope.launch {
            if (!isPasswordValid(showError = true)) return@launch

            // performSignIn runs only if the connectivity callback reports a connection; otherwise
            // the no-connection state is shown and no progress indicator appears.
            NetworkChecker.checkConnectivity { isConnected ->
                if (isConnected) {
                    performSignIn()
                } else {
                    viewState.showNoConnection()
                }
            }
        }
    }

    /**
     * On success the welcome screen flag is persisted and the session is marked ready. The
     * password bytes are zeroed before navigating on, so they no longer hold data once the screen
     * is left.
     */
    override fun onSessionReady(onboardingRequired: Boolean) {
        presenterScope.launch {
            markWelcomeShown()

            termiusStorage.isSessionReady = true
            viewState.hideProgress()
            viewState.hideKeyboard()
            clearPassword()
            viewState.navigateForward()
        }
    }

    override fun onMessageReceived(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showPasswordError(ConnectionInfo.ErrorMessage(message))
            viewState.setSignInEnabled(false)
        }
    }

    /**
     * Writes into the insensitive key-value store under the key owned by WelcomeScreenPresenter.
     */
    private fun markWelcomeShown() {
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit {
            putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true)
        }
    }

    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showPasswordError(ConnectionInfo.ErrorMessage(error.toString()))
            viewState.setSignInEnabled(false)
        }
    }

    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgress()
            // Only email sign-in passes the password on. It is the stored encoded bytes read as
            // UTF-8, not the text the user typed.
            if (authenticationModel is EmailAuthentication) {
                val password = password.toString(Charsets.UTF_8)
                viewState.showEmailAuthyTokenError(authenticationModel, password)
            } else {
                viewState.showGenericError()
            }
        }
    }

    override fun onWarningMessage(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showPasswordError(ConnectionInfo.ErrorMessage(message))
            viewState.setSignInEnabled(false)
        }
    }

    override fun onServerError(details: String) {
        presenterScope.launch {
            viewState.hideProgress()

            // As with the Authy path, the string built here comes from the encoded bytes held in
            // password.
            val password = password.toString(Charsets.UTF_8)
            viewState.showCredentials(authenticationModel, password)

            avoAnalytics.trackLoginError(details)
        }
    }

    override fun onDetailsError(details: String) {
        presenterScope.launch {
            viewState.hideProgress()

            // A details text containing the throttling phrase is shown as a dialog; any other text
            // appears inline under the password field. Both cases are tracked as login errors.
            when {
                details.contains("Too many failed login attempts") -> {
                    viewState.showErrorDialog(ConnectionInfo.ErrorMessage(details))
                }
                else -> {
                    viewState.showPasswordError(ConnectionInfo.ErrorMessage(details))
                }
            }

            avoAnalytics.trackLoginError(details)
        }
    }

    override fun onErrorMessage(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showPasswordError(ConnectionInfo.ErrorMessage(message))
            viewState.setSignInEnabled(false)
        }
    }

    /**
     * The dialog always uses the same throttling string resource, whatever seconds value is passed
     * in.
     */
    override fun onCodeError(seconds: Int?) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showErrorDialog(ConnectionInfo.MessageResId(R.string.new_crypto_migration_security_token_throttled_later))
        }
    }

    override fun onLimitReached() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showGenericError()
        }
    }

    override fun onInvalidCredentials(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showPasswordError(ConnectionInfo.ErrorMessage(message))
            viewState.setSignInEnabled(false)

            avoAnalytics.trackLoginError("Invalid username/password")
        }
    }

    override fun onSessionExpired() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showGenericError()
        }
    }

    override fun onLoggedOut() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showNoConnection()
        }
    }

    override fun onUnknownError() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showGenericError()
        }
    }

    override fun onDisconnected() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showGenericError()
        }
    }

    /**
     * Cancellation only removes the progress indicator and shows no message.
     */
    override fun onCancelled() {
        presenterScope.launch {
            viewState.hideProgress()
        }
    }

    /**
     * The progress indicator is shown synchronously before the coroutine starts. Every failure
     * callback above hides it again.
     */
    private fun performSignIn() {
        viewState.showProgress()

        presenterScope.launch {
            signInInteractor.startAuthentication(authenticationModel, password)
        }
    }

    private fun clearPassword() {
        // Overwrites the current array in place rather than replacing it, so any holder of the
        // same reference sees zeros.
        Arrays.fill(password, 0.toByte())
    }

    /**
     * The view is touched only when showError is true, so the silent check in onPasswordChanged
     * never sets an error.
     */
    private fun isPasswordValid(showError: Boolean = false): Boolean {
        val passwordValidationResult = passwordValidator.validatePassword(password)
        if (showError){
            viewState.showPasswordError(passwordValidationResult.message)
        }

        // The list has a single element, so this equals passwordValidationResult.isValid. For
        // example, isValid = false gives any{ true } = true, which is negated to false.
        return !listOf(passwordValidationResult).any { !it.isValid }
    }

    /**
     * Copies the Editable into a CharArray and passes it through Base64Codec encode, decode and
     * encode. Each intermediate buffer is zero-filled as soon as the next step has consumed it, so
     * only the returned array holds data derived from the password.
     */
    private fun encodePassword(text: Editable?): ByteArray {
        if (text.isNullOrBlank()) {
            return ByteArray(0)
        }

        val codeText = CharArray(text.length)
        text.getChars(0, text.length, codeText, 0)
        val encodedDoubleEncodedVersion = Base64Codec.encode(codeText)
        Arrays.fill(codeText, 0.toChar())
        val decodedVersion = Base64Codec.decode(encodedDoubleEncodedVersion)
        Arrays.fill(encodedDoubleEncodedVersion, 0.toByte())
        val finalDoubleEncodedVersion = Base64Codec.encode(decodedVersion)
        Arrays.fill(decodedVersion, 0.toChar())

        return finalDoubleEncodedVersion
    }

    private fun resolveEmail(authenticationModel: AuthenticationModel): String {
        // The when has no else branch, so these three subtypes must cover every
        // AuthenticationModel for this to compile. Each supplies the email used as the screen
        // title.
        return when (authenticationModel) {
            is EmailAuthentication -> authenticationModel.email
            is FirebaseSingleSignOnAuthentication -> authenticationModel.email
            is EnterpriseSingleSignOnAuthentication -> authenticationModel.email
        }
    }

    companion object
}
