/*
 * Runs one sign-in attempt and turns each result of the login and key-value sync steps into a call
 * on the UI-facing LoginCallback. startAuthentication stores the chosen authentication method and
 * a copy of the key. It then has LoginInteractor build credentials. onCredentialsReady launches
 * performLogin, and onLoginSuccess validates the response and starts KeyValueSyncInteractor.sync.
 * The onSessionReady override ends the attempt. It turns off shared data and sync, refreshes
 * feature flags, and posts the result to the main thread. Every failure override clears
 * authenticationModel and keyBytes, records a relogin-start event when the relogin preference is
 * set, and forwards to one LoginCallback method.
 */
package login

import grpc.SignInGrpcRepository
import androidx.core.content.edit
import app.di.MainThread
import app.di.ServiceLocator
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.util.FeatureFlags
import cryptosystem.CryptoSystem
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import encryptionschema.LoginApiRepository
import analytics.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import device.DeviceInfoRepository
import team.member.ClearSharedEntitiesOfExTeamMemberInteractor
import syncservice.SyncServiceHelper2
import keyvaluesync.KeyValueSyncInteractor

/**
 * The presenter passes itself as the callback to both interactors it creates, so their results
 * come back through the override methods below.
 */
class LoginPresenter(
    signInGrpcRepository: SignInGrpcRepository,
    loginApiRepository: LoginApiRepository,
    srpSessionRepo: SrpSessionRepository,
    encryptionKeyCryptoSystemRepo: CryptoSystem,
    deviceInfoRepository: DeviceInfoRepository,
    appApiKeyRepository: AppApiKeyRepository,
    localDataClearRepository: AnalyticsFlushController,
    syncServiceHelper: SyncServiceHelper,
    termiusStorage: TermiusStorage,
    clearSharedEntitiesOfExTeamMemberInteractor: ClearSharedEntitiesOfExTeamMemberInteractor,
    analytics: Analytics,
    presenterScope: CoroutineScope,
    callback: LoginCallback,
) : LoginInteractor.LoginCallback,
    KeyValueSyncInteractor.KeyValueSyncCallback {

    /**
     * Override names do not match the methods they call here. For example, onUpdateRequired calls
     * onInvalidCredentials and onUnknownError calls onDisconnected, so read each override body to
     * see the mapping.
     */
    interface LoginCallback {
        fun onSessionReady(isBiometricsAvailable: Boolean)
        fun onServerError(message: String)
        fun onCodeError(code: Int?)
        fun onDetailsError(message: String)
        fun onMessageReceived(message: String)
        fun onAuthyTokenError(error: AuthyTokenErrorModel)
        fun onInvalidCredentials(message: String)
        fun onLimitReached()
        fun onWarningMessage(message: String)
        fun onDisconnected()
        fun onUnknownError()
        fun onSessionExpired()
        fun onLoggedOut()
        fun onCancelled()
        fun onMinimalVersionError(model: MinimalVersionErrorModel)
        fun onErrorMessage(message: String)
    }

    private val srpAuthenticator: LoginInteractor
    private val keyValueSyncer: KeyValueSyncInteractor
    private val syncHelper: SyncServiceHelper2
    private val sharedDataInteractor: FeatureFlags
    /**
     * Holds the presenter's own clone of the key from startAuthentication. It is empty until then
     * and is zero-filled by clearSession, which keeps its length.
     */
    private var keyBytes: ByteArray = ByteArray(0)
    /**
     * Non-null only from startAuthentication until the next clearSession. handleAuthResponse does
     * nothing while it is null.
     */
    private var authenticationModel: AuthenticationModel? = null

    // Forgets the pending authentication and wipes the key material in place.
    private fun clearSession() {
        authenticationModel = null
        // Writing zeros in place overwrites the key bytes themselves, not just the reference.
        // Reassigning the field would leave the old contents in memory.
        keyBytes.fill(0)
    }

    private suspend fun handleAuthResponse(model: AuthResponseModel) {
        // If the session was already cleared, this returns without invoking any callback.
        val authMethod = authenticationModel ?: return
        val apiKey = model.apiKey
        // A separate copy is handed to sync, so a later clearSession zeroing keyBytes leaves the
        // key passed to sync unchanged.
        val key = keyBytes.copyOf()
        val account = model.bulkAccountResponse.account
        // The server's account email wins, and the email the user signed in with is the fallback.
        // This when has no else branch, so these three types must cover every AuthenticationModel.
        val email = account?.email ?: when (authMethod) {
            is EmailAuthentication -> authMethod.email
            is EnterpriseSingleSignOnAuthentication -> authMethod.email
            is FirebaseSingleSignOnAuthentication -> authMethod.email
        }
        // This runs before the validity check below, so it happens even when the login then fails.
        clearSharedEntitiesInteractor.clear(model.bulkAccountResponse)
        val userId = account?.userId
        val isProMode = account?.proMode ?: false

        // All five must hold. For example, an account with a null userId goes to onLoginFailed,
        // which clears the session and calls callback.onUnknownError. A blank email fails the same
        // way.
        if (apiKey != null && key.isNotEmpty() && email.isNotBlank() && account != null && userId != null) {
            val userPlanModel = UserPlanModel(account.planType, userId)
            analytics.trackUserLogin(email, userPlanModel, analytics.getLoginMethod(authMethod))
            termiusStorage.setHasSso(account.hasSSO)
            // True only for enterprise SSO. Firebase SSO and email sign-in store false.
            termiusStorage.setSsoEnabled(authMethod is EnterpriseSingleSignOnAuthentication)
            // The session is not cleared on this path. That happens in onSessionReady or in a
            // failure override.
            keyValueSyncer.sync(apiKey, email, userId, key, isProMode)
        } else {
            onLoginFailed()
        }
    }

    /**
     * All three relogin trackers read the same flag, defaulting to false. Only trackReloginEnd
     * removes it, so start and sharing events can repeat across attempts until one completes.
     */
    private fun trackReloginStart() {
        if (termiusStorage.insensitiveKeyValueRepository.getBoolean(
                "relogin_must_send_enable_sharing_screen_shown",
                false,
            )
        ) {
            analytics.trackReloginStart()
        }
    }

    private fun trackReloginSharing() {
        if (termiusStorage.insensitiveKeyValueRepository.getBoolean(
                "relogin_must_send_enable_sharing_screen_shown",
                false,
            )
        ) {
            analytics.trackReloginSharing()
        }
    }

    private fun trackReloginEnd() {
        if (termiusStorage.insensitiveKeyValueRepository.getBoolean(
                "relogin_must_send_enable_sharing_screen_shown",
                false,
            )
        ) {
            analytics.trackReloginEnd()
            // This uses the androidx SharedPreferences edit extension. Once the key is removed,
            // none of the three relogin events fire again.
            termiusStorage.insensitiveKeyValueRepository.edit {
                remove("relogin_must_send_enable_sharing_screen_shown")
            }
        }
    }

    /**
     * These are assigned in init from the same-named constructor parameters, which are not
     * properties themselves.
     */
    private val termiusStorage: TermiusStorage
    private val clearSharedEntitiesInteractor: ClearSharedEntitiesOfExTeamMemberInteractor
    private val analytics: Analytics
    private val presenterScope: CoroutineScope
    private val callback: LoginCallback

    init {
        this.termiusStorage = termiusStorage
        this.clearSharedEntitiesInteractor = clearSharedEntitiesOfExTeamMemberInteractor
        this.analytics = analytics
        this.presenterScope = presenterScope
        this.callback = callback

        // `this` must already have its fields assigned above, because the interactors call back
        // into these overrides.
        srpAuthenticator = LoginInteractor(
            signInGrpcRepository,
            loginApiRepository,
            srpSessionRepo,
            encryptionKeyCryptoSystemRepo,
            deviceInfoRepository,
            appApiKeyRepository,
            localDataClearRepository,
            this,
        )

        keyValueSyncer = KeyValueSyncInteractor(
            termiusStorage.keyValueStorage,
            this,
        )

        syncHelper = SyncServiceHelper2(syncServiceHelper)
        // Feature flags come from the service locator, not the constructor, and are refreshed in
        // onSessionReady.
        sharedDataInteractor = ServiceLocator.instance.featureFlags
    }

    /**
     * This starts the chain: buildCredentials, then onCredentialsReady, then performLogin, then
     * onLoginSuccess, then handleAuthResponse. The caller's array goes to buildCredentials, while
     * the presenter keeps its own clone.
     */
    suspend fun startAuthentication(authMethod: AuthenticationModel, key: ByteArray) {
        authenticationModel = authMethod
        keyBytes = key.clone()
        trackReloginSharing()
        srpAuthenticator.buildCredentials(authMethod, key)
    }

    override fun onCredentialsReady(credentials: LoginInteractor.AuthenticationCredentials) {
        // Login runs inside presenterScope, so cancelling that scope stops performLogin and any
        // later callbacks it would trigger.
        presenterScope.launch {
            srpAuthenticator.performLogin(credentials)
        }
    }

    override fun onLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            handleAuthResponse(authResponseModel)
        }
    }

    /**
     * This is the only override that posts to MainThread. The others call the callback directly on
     * whatever thread invokes them. The session is cleared before the UI is told the session is
     * ready.
     */
    override fun onSessionReady(biometricsAvailable: Boolean) {
        presenterScope.launch {
            trackReloginEnd()
            termiusStorage.setSharedDataEnabled(false)
            syncHelper.setSyncEnabled(false)
            sharedDataInteractor.refresh()
            clearSession()
            MainThread.instance.post { callback.onSessionReady(biometricsAvailable) }
        }
    }

    /**
     * Failure overrides share one pattern: clear the session, record relogin start, then forward
     * details to the UI as a server error.
     */
    override fun onInfo(details: String) {
        clearSession()
        trackReloginStart()
        callback.onServerError(details)
    }

    /**
     * Unlike the other failure overrides, this one forwards to the callback before clearing the
     * session.
     */
    override fun onErrorMessage2(message: String) {
        callback.onErrorMessage(message)
        clearSession()
        trackReloginStart()
    }

    override fun onWarning(message: String) {
        clearSession()
        trackReloginStart()
        callback.onMessageReceived(message)
    }

    override fun onUpdateRequired(message: String) {
        clearSession()
        trackReloginStart()
        callback.onInvalidCredentials(message)
    }

    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        clearSession()
        trackReloginStart()
        callback.onMinimalVersionError(error)
    }

    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        clearSession()
        trackReloginStart()
        callback.onAuthyTokenError(error)
    }

    /**
     * A cancel from the interactor is reported to the UI as logged out, while onRetry below
     * reports onCancelled.
     */
    override fun onCanceled() {
        clearSession()
        trackReloginStart()
        callback.onLoggedOut()
    }

    override fun onAccountBlocked(blockCode: Int?) {
        clearSession()
        trackReloginStart()
        callback.onCodeError(blockCode)
    }

    override fun onSrpInitFailed() {
        clearSession()
        trackReloginStart()
        callback.onLimitReached()
    }

    override fun onRetry() {
        clearSession()
        trackReloginStart()
        callback.onCancelled()
    }

    override fun onFatalError(message: String) {
        clearSession()
        trackReloginStart()
        callback.onWarningMessage(message)
    }

    override fun onUnknownError() {
        clearSession()
        trackReloginStart()
        callback.onDisconnected()
    }

    /**
     * This is also reached from handleAuthResponse when a response lacks any required field.
     */
    override fun onLoginFailed() {
        clearSession()
        trackReloginStart()
        callback.onUnknownError()
    }

    override fun onErrorMessage(details: String) {
        clearSession()
        trackReloginStart()
        callback.onDetailsError(details)
    }

    /**
     * Invalid server data reaches the UI as an expired session.
     */
    override fun onServerDataInvalid() {
        clearSession()
        trackReloginStart()
        callback.onSessionExpired()
    }
}
