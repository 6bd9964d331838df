/*
 * Runs the second login step, where the user types a two-factor code. The typed text is kept in
 * code; once it passes an emptiness check and the network is reachable, a copy of the email
 * authentication carrying that code is handed to a LoginPresenter built in init, together with the
 * encoded password. That LoginPresenter reports back through the LoginCallback methods implemented
 * here. Most of them hide progress, show a LoginErrorContainer and re-enable input. Only
 * onSessionReady finishes the login, and it wipes the password bytes before telling the view.
 */
package com.server.auditor.ssh.client.presenters.auth

import analytics.Analytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorType
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import cryptosystem.CryptoSystem
import device.DeviceInfoRepository
import app.di.DependencyContainer
import app.di.ServiceLocator
import encryptionschema.LoginApiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.LoginPresenter
import moxy.MvpPresenter
import moxy.presenterScope
import grpc.SignInGrpcRepository
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import app.util.NetworkChecker

/**
 * emailAuthentication is never changed; each attempt sends a copy of it. encodedPassword is the
 * same array object the caller passed in, so wiping it here also wipes the caller's array.
 */
class LoginRequireTwoFactorCodePresenter(
    private val emailAuthentication: EmailAuthentication,
    private val encodedPassword: ByteArray
) : MvpPresenter<TwoFactorCodeView>(), LoginPresenter.LoginCallback {
    private val termiusStorage: TermiusStorage = TermiusStorage.getInstance()
    private val authInteractor: LoginPresenter
    private val avoAnalytics: Analytics = Analytics.getInstance()
    /**
     * Holds the latest text from onCodeChanged and starts empty. sendTwoFactorCode reads it, so a
     * send always uses whatever was typed last.
     */
    private var code: String = ""

    init {
        val serviceLocator = ServiceLocator
        // Built once per presenter, so every attempt shares these repositories. Passing this as
        // the callback and presenterScope as the scope means results come back as LoginCallback
        // calls, not as return values.
        authInteractor = LoginPresenter(
            SignInGrpcRepository(),
            LoginApiRepository(
                serviceLocator.primarySyncClientFactory,
                serviceLocator.ioExecutor,
                serviceLocator.jsonConfig),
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
            this)
    }

    private fun clearPassword() {
        // Overwrites the array in place. From here on, any use of encodedPassword in this
        // presenter sees only zeros.
        encodedPassword.fill(0)
    }

    private fun hasValidCode(): Boolean {
        // isBlank is also true for an empty string, so the result is true only when the code has
        // at least one non-whitespace character. For example, "  " gives false and "12 3" gives
        // true.
        return !(code.isEmpty() || code.isBlank())
    }

    private fun saveWelcomeShown() {
        // Records the welcome screen as shown, using WelcomeScreenPresenter's key.
        val insensitiveKeyValueRepository = TermiusStorage.getInstance().insensitiveKeyValueRepository
        val editor = insensitiveKeyValueRepository.edit()
        editor.putBoolean(WelcomeScreenPresenter.WELCOME_SHOWN_KEY, true)
        editor.apply()
    }

    private fun sendTwoFactorCode() {
        viewState.showProgress()
        // copy replaces only code and keeps every other field, so emailAuthentication itself stays
        // without a code for the next attempt.
        val authentication = emailAuthentication.copy(
            code = code
        )
        // Progress is shown first and stays up until one of the callbacks below hides it;
        // startAuthentication returns no result to this method.
        presenterScope.launch {
            authInteractor.startAuthentication(
                authentication,
                encodedPassword
            )
        }
    }

    override fun attachView(view: TwoFactorCodeView?) {
        super.attachView(view)
        // Runs on every attach, not only the first, so the code input is shown again when the view
        // is attached anew.
        viewState.showCodeInput()
    }

    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgress()
            // A missing or empty list gives "". A non-blank first entry is shown under the code
            // field; anything else falls back to the generic error.
            val errorMessage = error.authyErrors?.firstOrNull() ?: ""
            if (!errorMessage.isBlank()) {
                viewState.showCodeError(errorMessage)
            } else {
                viewState.showGenericError()
            }
        }
    }

    fun restoreInput() {
        presenterScope.launch {
            viewState.enableInput()
        }
    }

    /**
     * Calls the view directly instead of through presenterScope, and leaves the progress indicator
     * as it is.
     */
    override fun onErrorMessage(message: String) {
        viewState.showLoginError(
            LoginErrorContainer(
                LoginErrorType.KeyGenerationFail(
                    message
                )
            )
        )
        viewState.enableInput()
    }

    fun validateCodeAndCheckNetwork() {
        presenterScope.launch {
            // Only an empty string stops here. A blank code such as " " goes on to the
            // connectivity check.
            if (code.isEmpty()) {
                viewState.showEmptyCodeError()
            } else {
                // When offline, the connection progress is hidden and a network error is shown.
                // When online, the code is sent.
                NetworkChecker.checkConnectivity { connected ->
                    if (!connected) {
                        viewState.hideConnectionProgress()
                        viewState.showLoginError(
                            LoginErrorContainer(
                                LoginErrorType.NetworkError
                            )
                        )
                    } else {
                        sendTwoFactorCode()
                    }
                }
            }
        }
    }

    override fun onCancelled() {
        // A cancelled login is reported as a TeamSSORequired error.
        viewState.showLoginError(LoginErrorContainer(LoginErrorType.TeamSSORequired))
        viewState.enableInput()
    }

    fun onCodeChanged(code: String) {
        presenterScope.launch {
            // The qualified this is needed because the parameter named code shadows the property.
            this@LoginRequireTwoFactorCodePresenter.code = code
            // Passing null clears any earlier code error while the user edits the code.
            viewState.showCodeError(null)
            viewState.setSubmitEnabled(hasValidCode())
        }
    }

    override fun onSessionExpired() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.ClientNotAgreeServerPublicData
                )
            )
            viewState.enableInput()
        }
    }

    /**
     * Shows a network error but, unlike most callbacks here, does not re-enable input.
     */
    override fun onLoggedOut() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.hideConnectionProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.NetworkError
                )
            )
        }
    }

    /**
     * Steps run in this order: set the welcome flag, mark the session ready, run an optional sync,
     * wipe the password, then report success.
     */
    override fun onSessionReady(isPayedAccount: Boolean) {
        presenterScope.launch {
            saveWelcomeShown()
            termiusStorage.setSessionReady(true)
            if (termiusStorage.isSyncRequired()) {
                // The flag is cleared and active is set to null before the profile and bulk sync
                // starts, so a later session-ready does not sync again unless something sets the
                // flag again.
                termiusStorage.setSyncRequired(false)
                termiusStorage.active = null
                DependencyContainer.getInstance().syncServiceHelper.startProfileAndBulkSync()
            }
            clearPassword()
            viewState.onLoginSuccess()
        }
    }

    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.LoginMinimalVersionError(
                        error
                    )
                )
            )
            viewState.enableInput()
        }
    }

    override fun onUnknownError() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.LoginFailed
                )
            )
            viewState.enableInput()
        }
    }

    override fun onServerError(details: String) {
        presenterScope.launch {
            viewState.hideProgress()
            // Passes emailAuthentication without the typed code, plus the password bytes decoded
            // as UTF-8. Input is not re-enabled here.
            viewState.showAuthDetails(
                    emailAuthentication,
                    String(encodedPassword, Charsets.UTF_8))
        }
    }

    /**
     * requestCode may be null and is passed on unchanged to AuthIsBlocked.
     */
    override fun onCodeError(requestCode: Int?) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.AuthIsBlocked(
                        requestCode
                    )
                )
            )
            viewState.enableInput()
        }
    }

    override fun onDetailsError(details: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.LoginError(
                        details
                    )
                )
            )
            viewState.enableInput()
        }
    }

    override fun onMessageReceived(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.UserScheduledToDelete(
                        message
                    )
                )
            )
            viewState.enableInput()
        }
    }

    override fun onInvalidCredentials(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.SignInInvalidCredentials(message)
                )
            )
            viewState.enableInput()
        }
    }

    /**
     * Reaching the limit is shown as CannotInitializeClientSession.
     */
    override fun onLimitReached() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.CannotInitializeClientSession
                )
            )
            viewState.enableInput()
        }
    }

    override fun onWarningMessage(message: String) {
        // A warning message is shown as AppIsOutDated, and input is re-enabled.
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showLoginError(
                LoginErrorContainer(
                    LoginErrorType.AppIsOutDated(
                        message
                    )
                )
            )
            viewState.enableInput()
        }
    }

    /**
     * Runs only on the first attach of this presenter. The showCodeInput call in attachView runs
     * on every attach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupView()
    }

    override fun onDisconnected() {
        presenterScope.launch {
            viewState.hideProgress()
            // A lost connection during login is shown as SignInUnexpectedError, and input is
            // re-enabled.
            viewState.showLoginError(LoginErrorContainer(LoginErrorType.SignInUnexpectedError))
            viewState.enableInput()
        }
    }
}
