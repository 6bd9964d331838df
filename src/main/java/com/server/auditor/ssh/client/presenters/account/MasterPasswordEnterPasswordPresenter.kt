/*
 * Drives the master-password step of sign-in. Typed text is converted into the `password` byte
 * buffer, and submit is enabled only when PasswordValidator accepts that buffer. Sign-in passes
 * the buffer and the authentication model to a LoginPresenter built here, with this presenter as
 * its callback. Results come back through the LoginCallback overrides, and handleLoginError routes
 * LoginErrorContainer values to those same overrides. Each override launches on presenterScope to
 * update viewState. The buffer is zero-filled on back, after a ready session and on destroy.
 */
package com.server.auditor.ssh.client.presenters.account

import android.text.Editable
import androidx.core.content.edit
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.AuthenticationView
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
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.teamkey.Base64Codec
import encryptionschema.KeyManager
import encryptionschema.LoginApiRepository
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.LoginPresenter
import moxy.MvpPresenter
import moxy.presenterScope
import cryptosystem.CryptoSystem
import device.DeviceInfoRepository
import grpc.SignInGrpcRepository
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import analytics.Analytics
import app.util.NetworkChecker
import app.util.exhaustive
import app.history.PasswordValidator

class MasterPasswordEnterPasswordPresenter(
    authenticationModel: AuthenticationModel,
) : MvpPresenter<AuthenticationView>(), LoginPresenter.LoginCallback {
    private val authModel: AuthenticationModel = authenticationModel
    /**
     * Starts empty and is replaced with a new array on every text change, so clearPassword only
     * zero-fills whichever array is current at that moment.
     */
    private var password: ByteArray = byteArrayOf()
    private val keyHolder = PasswordValidator()
    private val termiusStorage = TermiusStorage.getInstance()
    private val analytics = Analytics.getInstance()
    /**
     * The interactor receives presenterScope and callback = this, so its coroutines run in this
     * presenter's scope and its outcomes arrive on the override methods below.
     */
    private val loginInteractor = LoginPresenter(
        signInGrpcRepository = SignInGrpcRepository(),
        loginApiRepository = LoginApiRepository(
            userResourceApiClientFactory = ServiceLocator.primarySyncClientFactory,
            ioExecutor = ServiceLocator.ioExecutor,
            jsonConfig = ServiceLocator.jsonConfig,
        ),
        srpSessionRepo = SrpSessionRepository(),
        encryptionKeyCryptoSystemRepo = CryptoSystem(),
        deviceInfoRepository = DeviceInfoRepository(),
        appApiKeyRepository = AppApiKeyRepository(termiusStorage),
        localDataClearRepository = AnalyticsFlushController(
            avoAnalytics = analytics,
            uiDispatcher = Dispatchers.Main,
        ),
        syncServiceHelper = DependencyContainer.getInstance().getSyncServiceHelper(),
        termiusStorage = termiusStorage,
        clearSharedEntitiesOfExTeamMemberInteractor = ClearSharedEntitiesOfExTeamMemberInteractor(
            termiusStorage = termiusStorage,
        ),
        analytics = analytics,
        presenterScope = presenterScope,
        callback = this,
    )
    /**
     * Used only by onCancelled, which calls cancel on it.
     */
    private val keyManager = KeyManager(termiusStorage)

    private fun clearPassword() {
        // Fills in place rather than reassigning, so the length is kept: a 12-byte buffer becomes
        // 12 zero bytes, and later String(password) calls would see those zeros.
        Arrays.fill(password, 0)
    }

    // Converts the entered text through the codec twice, wiping every intermediate buffer.
    private fun convertPassword(editable: Editable?): ByteArray {
        // Null or whitespace-only input gives an empty array; for example, "   " yields size 0,
        // which is still passed to the validator.
        if (editable == null || editable.isBlank()) {
            return byteArrayOf()
        }
        // Copies the text into a CharArray rather than a String so the copy can be overwritten
        // right after encoding.
        val chars = CharArray(editable.length)
        editable.getChars(0, editable.length, chars, 0)
        val base64MasterPassword = Base64Codec.encode(chars)
        Arrays.fill(chars, '\u0000')
        val passwordBytes = Base64Codec.decode(base64MasterPassword)
        Arrays.fill(base64MasterPassword, 0)
        // This second encoding is the value stored in `password` and later sent to
        // startAuthentication and turned into a String by some callbacks.
        val finalBase64Password = Base64Codec.encode(passwordBytes)
        Arrays.fill(passwordBytes, '\u0000')
        return finalBase64Password
    }

    /**
     * The when has no else branch, so it compiles only while these three subtypes cover
     * AuthenticationModel; a new subtype needs a branch here and in showAccountEmail.
     */
    private fun getAccountEmail(model: AuthenticationModel) = when (model) {
        is EmailAuthentication -> model.email
        is EnterpriseSingleSignOnAuthentication -> model.email
        is FirebaseSingleSignOnAuthentication -> model.email
    }

    /**
     * Maps each LoginErrorType to exactly one callback. Types that carry a message fall back to
     * onDisconnected when that message is blank. For example, LoginError with "" ends in
     * onDisconnected, which hides the auth progress instead of showing an empty error.
     */
    private fun handleLoginError(container: LoginErrorContainer) {
        presenterScope.launch {
            when (val error = container.typedError) {
                is LoginErrorType.LoginFailed -> onUnknownError()
                is LoginErrorType.AppIsOutDated -> {
                    val warningMessage = error.message
                    if (warningMessage.isNotBlank()) {
                        onWarningMessage(warningMessage)
                    } else {
                        onDisconnected()
                    }
                }
                is LoginErrorType.AuthIsBlocked -> onCodeError(error.seconds)
                is LoginErrorType.CannotInitializeClientSession -> onLimitReached()
                is LoginErrorType.ClientNotAgreeServerPublicData -> onSessionExpired()
                is LoginErrorType.KeyGenerationFail -> {
                    val message = error.message
                    if (message.isNotBlank()) {
                        onErrorMessage(message)
                    } else {
                        onDisconnected()
                    }
                }
                is LoginErrorType.LoginError -> {
                    val errorMessage = error.message
                    if (errorMessage.isNotBlank()) {
                        onDetailsError(errorMessage)
                    } else {
                        onDisconnected()
                    }
                }
                is LoginErrorType.LoginMinimalVersionError -> {
                    onMinimalVersionError(error.error)
                }
                is LoginErrorType.NetworkError -> onLoggedOut()
                is LoginErrorType.SignInInvalidCredentials -> {
                    val credentialsMessage = error.message
                    if (credentialsMessage.isNotBlank()) {
                        onInvalidCredentials(credentialsMessage)
                    } else {
                        onDisconnected()
                    }
                }
                is LoginErrorType.SignInUnexpectedError -> onDisconnected()
                is LoginErrorType.TeamSSORequired -> onCancelled()
                is LoginErrorType.UserScheduledToDelete -> {
                    val deleteMessage = error.message
                    if (deleteMessage.isNotBlank()) {
                        onMessageReceived(deleteMessage)
                    } else {
                        onDisconnected()
                    }
                }
            }.exhaustive
        }
    }

    /**
     * The list holds a single result, so all { } is true exactly when that one result is valid.
     */
    private fun isPasswordValidNow(): Boolean {
        val validationResult = listOf(keyHolder.validatePassword(password))
        return validationResult.all { it.isValid }
    }

    /**
     * The flag defaults to false when absent; the analytics event is sent only when it was stored
     * as true.
     */
    private fun checkSharingScreen() {
        val persistentKeyValueRepository = termiusStorage.insensitiveKeyValueRepository
        val shown = persistentKeyValueRepository.getBoolean(
            "relogin_must_send_enable_sharing_screen_shown",
            false,
        )
        if (shown) {
            analytics.showEnableSharingScreen()
        }
    }

    /**
     * edit { } from core-ktx applies the change, persisting
     * WelcomeScreenPresenter.WELCOME_SHOWN_KEY as true.
     */
    private fun markWelcomeShown() {
        TermiusStorage.getInstance()
            .insensitiveKeyValueRepository.edit { putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true) }
    }

    /**
     * Reached only from startSsoAuth after a connectivity check reports a connection; it passes
     * the current buffer without copying it here.
     */
    private fun startSignIn() {
        viewState.showRegistration()
        viewState.showForgotPassword()
        presenterScope.launch {
            loginInteractor.startAuthentication(authModel, password)
        }
    }

    /**
     * Wipes the view's field and then the byte buffer before returning to the login form.
     */
    fun onBackPressed() {
        presenterScope.launch {
            viewState.clearPassword()
            clearPassword()
            viewState.showLoginForm()
        }
    }

    /**
     * Uses the same per-subtype email choice as getAccountEmail and sends the result to the view
     * through showTokenError.
     */
    fun showAccountEmail() {
        presenterScope.launch {
            val email = when (authModel) {
                is EmailAuthentication -> authModel.email
                is EnterpriseSingleSignOnAuthentication -> authModel.email
                is FirebaseSingleSignOnAuthentication -> authModel.email
            }
            viewState.showTokenError(email)
        }
    }

    fun onLoginErrorContainer(errorModel: LoginErrorContainer) {
        handleLoginError(errorModel)
    }

    /**
     * Shares handleLoginError with onLoginErrorContainer, so a retry container is handled exactly
     * like a first failure.
     */
    fun onLoginErrorContainerRetry(errorModel: LoginErrorContainer) {
        handleLoginError(errorModel)
    }

    /**
     * Clears any shown password error first. Submit enablement then always reflects the newly
     * converted buffer, never the previous one.
     */
    fun onPasswordChanged(editable: Editable?) {
        presenterScope.launch {
            viewState.showPasswordError(null)
            password = convertPassword(editable)
            viewState.setSubmitEnabled(isPasswordValidNow())
        }
    }

    /**
     * Remember is unchecked while connectivity is checked. When connected, sign-in starts; when
     * not, remember is checked again and the auth progress is shown.
     */
    fun startSsoAuth() {
        presenterScope.launch {
            viewState.setRememberChecked(false)
            NetworkChecker.checkConnectivity { isConnected ->
                if (isConnected) {
                    startSignIn()
                } else {
                    viewState.setRememberChecked(true)
                    viewState.showAuthProgress()
                }
            }
        }
    }

    /**
     * Only email authentication gets the password, as a String, passed to showEmailAuth; any other
     * model just has its progress hidden.
     */
    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            if (authModel is EmailAuthentication) {
                // String(ByteArray) decodes with the platform default charset, which is UTF-8 on
                // Android.
                val masterPassword = String(password)
                viewState.showEmailAuth(authModel, masterPassword)
            } else {
                viewState.hideAuthProgress()
            }
        }
    }

    override fun onErrorMessage(message: String) {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.showPasswordError(message)
        }
    }

    override fun onCancelled() {
        presenterScope.launch {
            keyManager.cancel()
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.showSignUpForm()
        }
    }

    override fun onSessionExpired() {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.hideAuthProgress()
        }
    }

    override fun onLoggedOut() {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.showAuthProgress()
        }
    }

    /**
     * This is the only callback that does not re-check remember. Storage flags are set before sync
     * starts, and the password is wiped just before the welcome screen.
     */
    override fun onSessionReady(isPro: Boolean) {
        presenterScope.launch {
            markWelcomeShown()
            viewState.hideAuthForm()
            viewState.showRegistration()
            // isSessionReady is set once the session exists. loginInProgress is reset and userKey is
            // dropped once the session exists.
            termiusStorage.isSessionReady = true
            termiusStorage.loginInProgress = false
            termiusStorage.userKey = null
            // Runs after the storage flags above are set, so sync starts with isSessionReady
            // already true and userKey already null.
            DependencyContainer.getInstance().syncServiceHelper.startProfileAndBulkSync()
            viewState.clearPassword()
            clearPassword()
            viewState.showWelcome()
        }
    }

    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            // The model's toString() output is shown as the error text.
            viewState.showPasswordError(error.toString())
        }
    }

    override fun onUnknownError() {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.hideAuthProgress()
        }
    }

    override fun onServerError(details: String) {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            // Builds a String from the current buffer, so its contents depend on whether
            // clearPassword has already zeroed it.
            val masterPassword = String(password)
            viewState.showAuthModel(authModel, masterPassword)
            analytics.logError(details)
        }
    }

    override fun onCodeError(code: Int?) {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.showAuthInfo(
                ConnectionInfo.MessageResId(
                    R.string.new_crypto_migration_security_token_throttled_later,
                ),
            )
        }
    }

    override fun onDetailsError(details: String) {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            // The match is an exact, case-sensitive substring check. "Too many failed login
            // attempts, try later" opens an info message and leaves submit as it was. Any other
            // text is shown as a password error and disables submit until the next
            // onPasswordChanged re-validates.
            if (details.contains("Too many failed login attempts")) {
                viewState.showAuthInfo(ConnectionInfo.ErrorMessage(details))
            } else {
                viewState.showPasswordError(details)
                viewState.setSubmitEnabled(false)
            }
            analytics.logError(details)
        }
    }

    override fun onMessageReceived(message: String) {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.showEmailError(message)
        }
    }

    override fun onInvalidCredentials(message: String) {
        presenterScope.launch {
            // The error is shown before the form is hidden. Analytics gets a fixed string, not the
            // server message.
            viewState.showPasswordError(message)
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            analytics.logError("Invalid username/password")
        }
    }

    override fun onLimitReached() {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.hideAuthProgress()
        }
    }

    override fun onWarningMessage(message: String) {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.showPasswordError(message)
        }
    }

    override fun onDisconnected() {
        presenterScope.launch {
            viewState.hideAuthForm()
            viewState.setRememberChecked(true)
            viewState.hideAuthProgress()
        }
    }

    /**
     * Runs the superclass teardown first, then clears both the view's field and the byte buffer.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewState.clearPassword()
        clearPassword()
    }

    /**
     * On first attach only: shows the email hint taken from the model, shows the two-factor
     * element, and checks the stored sharing-screen flag.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showEmailHint(getAccountEmail(authModel))
        viewState.showTwoFactor()
        checkSharingScreen()
    }
}
