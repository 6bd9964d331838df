/*
 * Runs account sign-in by one of two routes and reports the result through LoginCallback.
 * buildCredentials takes the gRPC route: it stores the credentials, connects SignInGrpcRepository
 * with this object as its callback, and sends a sign-in request. The server then answers through
 * the SignInGrpcCallback overrides. onSrpChallenge turns the stored password bytes into an SRP
 * client proof. onSrpVerified checks the server proof, derives a key, decrypts the API key and
 * maps the gRPC bulk account into an AuthResponseModel. performLogin takes the REST route through
 * LoginApiRepository. On success, both routes flush local data when the signed-in user id differs
 * from the stored one, and most gRPC callbacks disconnect before forwarding.
 */
package login

import android.os.Build
import android.util.Base64
import grpc.BulkAccount
import grpc.PersonalKeySet
import grpc.SignInGrpcRepository
import app.sync.AnalyticsFlushController
import app.sync.AppApiKeyRepository
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.server.auditor.ssh.client.app.TermiusStorage
import cryptosystem.CryptoSystem
import grpc.GrpcConnector
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AccessObjectPeriodResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AccessObjectResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthorizedFeaturesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CurrentPeriodResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.DeviceModel
import com.server.auditor.ssh.client.synchronization.api.models.user.FeatureTogglesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PersonalSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PromotionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import encryptionschema.LoginApiRepository
import errors.DecryptionException
import errors.InvalidSaltException
import errors.MissingProofException
import errors.NetworkException
import errors.ServerDataException
import errors.ServerMaintenanceException
import errors.SessionExpiredException
import errors.SrpException
import errors.UnknownLoginException
import device.DeviceInfoRepository
import logging.ExceptionLogger
import app.util.exhaustive

/**
 * Each constructor argument is copied into a private field of the same role, and the interactor
 * registers itself as the gRPC callback inside signInWithCredentials.
 */
class LoginInteractor(
    signInGrpcRepository: SignInGrpcRepository,
    loginApiRepository: LoginApiRepository,
    srpSessionRepo: SrpSessionRepository,
    encryptionKeyCryptoSystemRepo: CryptoSystem,
    deviceInfoRepository: DeviceInfoRepository,
    appApiKeyRepository: AppApiKeyRepository,
    localDataClearRepository: AnalyticsFlushController,
    callback: LoginCallback,
) : SignInGrpcRepository.SignInGrpcCallback {

    /**
     * equals and hashCode are written by hand because a data class compares a ByteArray property
     * by reference, so two credentials holding equal password bytes would otherwise not be equal.
     */
    data class AuthenticationCredentials(
        val username: String,
        val encodedPasswordByteArray: ByteArray,
        val otpToken: String? = null,
        val firebaseToken: String? = null,
        val ssoDomainToken: String? = null,
        val playIntegrityToken: String? = null,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AuthenticationCredentials

            if (username != other.username) return false
            // contentEquals compares the password bytes element by element, so separate arrays
            // with the same bytes still match.
            if (!encodedPasswordByteArray.contentEquals(other.encodedPasswordByteArray)) return false
            if (otpToken != other.otpToken) return false
            if (firebaseToken != other.firebaseToken) return false
            if (ssoDomainToken != other.ssoDomainToken) return false
            if (playIntegrityToken != other.playIntegrityToken) return false

            return true
        }

        /**
         * Folds each field in with the usual factor 31, and a null token adds 0. contentHashCode
         * keeps the result consistent with the content-based equals above.
         */
        override fun hashCode(): Int {
            var result = username.hashCode()
            result = 31 * result + encodedPasswordByteArray.contentHashCode()
            result = 31 * result + (otpToken?.hashCode() ?: 0)
            result = 31 * result + (firebaseToken?.hashCode() ?: 0)
            result = 31 * result + (ssoDomainToken?.hashCode() ?: 0)
            result = 31 * result + (playIntegrityToken?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Receives every result this interactor reports. onFatal is the one path that makes two calls
     * in a row: onErrorMessage and then onRetry.
     */
    interface LoginCallback {
        fun onLoginSuccess(model: AuthResponseModel)
        fun onAuthyTokenError(model: AuthyTokenErrorModel)
        fun onMinimalVersionError(model: MinimalVersionErrorModel)
        fun onLoginFailed()
        fun onUnknownError()
        fun onInfo(message: String)
        fun onWarning(message: String)
        fun onErrorMessage(message: String)
        fun onCredentialsReady(credentials: AuthenticationCredentials)
        fun onAccountBlocked(lastBlockedAccountId: Int?)
        fun onServerDataInvalid()
        fun onSrpInitFailed()
        fun onUpdateRequired(message: String)
        fun onFatalError(message: String)
        fun onRetry()
        fun onCanceled()
    }

    private val signInGrpcRepository: SignInGrpcRepository = signInGrpcRepository
    private val loginApiRepository: LoginApiRepository = loginApiRepository
    private val srpSessionRepository: SrpSessionRepository = srpSessionRepo
    private val encryptionKeyCryptoSystem: CryptoSystem = encryptionKeyCryptoSystemRepo
    private val deviceInfoRepository: DeviceInfoRepository = deviceInfoRepository
    private val appApiKeyRepository: AppApiKeyRepository = appApiKeyRepository
    private val localDataClearRepository: AnalyticsFlushController = localDataClearRepository
    private val callback: LoginCallback = callback

    /**
     * Set by buildCredentials and performLogin and read by onSrpChallenge and onRetry. While it is
     * null, an SRP challenge is ignored and a retry is reported as a failed login.
     */
    private var currentCredentials: AuthenticationCredentials? = null

    @Suppress("TooGenericExceptionCaught")
    private fun clearDataIfAccountChanged(newUserId: Int?) {
        try {
            val previousUserId = appApiKeyRepository.getUserId()
            if (
                previousUserId != null &&
                previousUserId != -1 &&
                newUserId != null &&
                previousUserId != newUserId
            ) {
                localDataClearRepository.flush()
            }
        } catch (e: Exception) {
            ExceptionLogger.recordException(e)
        }
    }

    /**
     * connect must run before signIn, because connect is where this interactor is handed over as
     * the callback that receives the server's answers. Missing optional tokens are sent as empty
     * strings rather than null.
     */
    private fun signInWithCredentials(credentials: AuthenticationCredentials) {
        val mobileDevice = deviceInfoRepository.getMobileDevice()
        signInGrpcRepository.connect(
            GrpcConnector.address,
            callback = this,
        )

        signInGrpcRepository.signIn(
            userName = credentials.username,
            otp = credentials.otpToken ?: "",
            firebaseToken = credentials.firebaseToken ?: "",
            ssoDomainToken = credentials.ssoDomainToken ?: "",
            deviceIdentityKey = mobileDevice.name,
            deviceName = mobileDevice.subName,
            deviceToken = mobileDevice.getToken(),
            osVersion = mobileDevice.getOsVersion(),
            appVersion = mobileDevice.appVersion,
            pushToken = mobileDevice.getPushToken(),
        )
    }

    /**
     * Maps each LoginResult case to exactly one callback. The trailing exhaustive makes the when
     * an expression, so a new result type fails to compile until it is handled here. Unknown
     * results and exception results are also recorded before being reported.
     */
    private suspend fun requestLogin(model: UserAuthModel) {
        val loginResult = loginApiRepository.login(model)
        when (loginResult) {
            is LoginApiRepository.LoginResult.Success -> {
                // The account, and so the user id, may be absent. A null id never triggers the
                // data flush.
                val newUserId = loginResult.value.bulkAccountResponse.account?.userId
                clearDataIfAccountChanged(newUserId)
                callback.onLoginSuccess(loginResult.value)
            }

            is LoginApiRepository.LoginResult.AuthyTokenError -> {
                callback.onAuthyTokenError(loginResult.value)
            }

            is LoginApiRepository.LoginResult.MinimalVersionError -> {
                callback.onMinimalVersionError(loginResult.value)
            }

            LoginApiRepository.LoginResult.UnknownResult -> {
                ExceptionLogger.recordException(UnknownLoginException())
                callback.onUnknownError()
            }

            is LoginApiRepository.LoginResult.Canceled -> {
                callback.onCanceled()
            }

            is LoginApiRepository.LoginResult.AccountBlocked -> {
                callback.onAccountBlocked(loginResult.value)
            }

            is LoginApiRepository.LoginResult.Warning -> {
                callback.onWarning(loginResult.value)
            }

            is LoginApiRepository.LoginResult.ExceptionResult -> {
                ExceptionLogger.recordException(loginResult.value)
                callback.onLoginFailed()
            }

            is LoginApiRepository.LoginResult.ErrorMessage -> {
                callback.onErrorMessage(loginResult.value)
            }
        }.exhaustive
    }

    /**
     * Email sign-in keeps the address as the username and the code as the OTP. Both single sign-on
     * variants send an empty username and carry only their own token. Every variant keeps the same
     * password bytes, which the SRP step later needs.
     */
    suspend fun buildCredentials(
        authModel: AuthenticationModel,
        encodedPasswordByteArray: ByteArray,
    ) {
        val credentials = when (authModel) {
            is EmailAuthentication -> AuthenticationCredentials(
                username = authModel.email,
                encodedPasswordByteArray = encodedPasswordByteArray,
                otpToken = authModel.code,
            )
            is EnterpriseSingleSignOnAuthentication -> AuthenticationCredentials(
                username = "",
                encodedPasswordByteArray = encodedPasswordByteArray,
                ssoDomainToken = authModel.domainToken,
            )
            is FirebaseSingleSignOnAuthentication -> {
                AuthenticationCredentials(
                    username = "",
                    encodedPasswordByteArray = encodedPasswordByteArray,
                    firebaseToken = authModel.firebaseToken,
                )
            }
        }
        // Must be stored before the sign-in request goes out, because onSrpChallenge reads the
        // password bytes from this field when the server replies.
        currentCredentials = credentials

        signInWithCredentials(credentials)
    }

    /**
     * REST route. The password bytes are Base64-encoded into the password field, the device is
     * described from MobileDeviceHelper and local storage, and no push token is sent.
     */
    suspend fun performLogin(credentials: AuthenticationCredentials) {
        currentCredentials = credentials

        val accountPasswordFixedString = Base64Codec.encode(
            credentials.encodedPasswordByteArray
        )
        val mobileDeviceHelper = MobileDeviceHelper()
        val deviceNameForAccountManagement =
            TermiusStorage.getInstance().getDeviceNameForAccountManagement()
        // Build.BOARD is the Android board name. It is sent as the device subName.
        val devicePublicKey = Build.BOARD

        val mobileDeviceModel = DeviceModel(
            name = deviceNameForAccountManagement,
            subName = devicePublicKey,
            token = mobileDeviceHelper.getToken(),
            pushToken = null,
            mobileType = mobileDeviceHelper.getType(),
            osVersion = mobileDeviceHelper.getOsVersion(),
            appVersion = mobileDeviceHelper.getAppVersion(),
            isActive = true,
        )
        val userAuthModel = UserAuthModel(
            login = credentials.username,
            password = accountPasswordFixedString!!,
            googleOtpToken = credentials.otpToken,
            firebaseToken = credentials.firebaseToken,
            device = mobileDeviceModel,
        )

        requestLogin(userAuthModel)
    }

    /**
     * This override and the message forwarders below close the gRPC connection before passing the
     * text on, so no further server events arrive for this attempt.
     */
    override fun onError(message: String) {
        signInGrpcRepository.disconnect()
        callback.onErrorMessage(message)
    }

    /**
     * A cancelled stream is recorded as an SRP failure, but the user only sees the generic
     * unknown-error path.
     */
    override fun onCancelled() {
        ExceptionLogger.recordException(SrpException())
        signInGrpcRepository.disconnect()
        callback.onUnknownError()
    }

    /**
     * A stream that ends normally at this point is reported as a cancellation, not as success.
     */
    override fun onFinished() {
        signInGrpcRepository.disconnect()
        callback.onCanceled()
    }

    /**
     * The salt arrives as Base64 and is decoded before the SRP session is initialised with the
     * server identifier and the stored password bytes. The connection is left open here because
     * the client proof still has to go back over it.
     */
    override fun onSrpChallenge(publicData: String, salt: String, identifier: String) {
        currentCredentials?.let { credentials ->
            val initialized = srpSessionRepository.initialize(
                identifier,
                credentials.encodedPasswordByteArray,
                Base64.decode(salt, Base64.DEFAULT),
            )
            // The server's public data is checked only after a successful initialise. An invalid
            // value resets the session, so a later challenge starts from a fresh state.
            if (initialized) {
                val validPublicData =
                    srpSessionRepository.isValidPublicData(publicData)
                if (validPublicData) {
                    // This local name shadows the parameter. It holds the client proof, which is
                    // sent together with the client key.
                    val publicData = srpSessionRepository.getClientProof()
                    val sessionToken = srpSessionRepository.getClientKey()
                    signInGrpcRepository.sendSrpProof(publicData, sessionToken)
                } else {
                    ExceptionLogger.recordException(SrpException())
                    ExceptionLogger.log("gRPC returned invalid server public data")
                    callback.onServerDataInvalid()
                    srpSessionRepository.reset()
                }
            } else {
                ExceptionLogger.recordException(SrpException())
                ExceptionLogger.log("Srp could not initialize")
                callback.onSrpInitFailed()
            }
        }
    }

    override fun onServerMessage(message: String) {
        signInGrpcRepository.disconnect()
        callback.onErrorMessage(message)
    }

    /**
     * Hands the stored credentials back through onCredentialsReady so the caller can start a new
     * attempt with them. If nothing was stored, the retry is recorded and reported as a failed
     * login instead.
     */
    override fun onRetry() {
        signInGrpcRepository.disconnect()
        currentCredentials?.let { credentials ->
            callback.onCredentialsReady(credentials)
        } ?: run {
            ExceptionLogger.recordException(SrpException())
            callback.onLoginFailed()
        }
    }

    override fun onErrorCode(code: String, message: String) {
        //do nothing
    }

    /**
     * Unlike onServerMessage, the text here is also recorded as a ServerDataException before it is
     * forwarded.
     */
    override fun onErrorMessage(message: String) {
        ExceptionLogger.recordException(ServerDataException())
        signInGrpcRepository.disconnect()
        callback.onErrorMessage(message)
    }

    /**
     * Records the exception and reports failure without disconnecting.
     */
    override fun onException(e: Exception) {
        ExceptionLogger.recordException(e)
        callback.onLoginFailed()
    }

    /**
     * Forwards the text as an error message and leaves the connection open.
     */
    override fun showMessage(message: String) {
        callback.onErrorMessage(message)
    }

    /**
     * An unreachable server is recorded as a NetworkException and shown as a plain login failure.
     */
    override fun onUnavailable() {
        ExceptionLogger.recordException(NetworkException())
        signInGrpcRepository.disconnect()
        callback.onLoginFailed()
    }

    /**
     * An expired session is recorded, and the user sees the unknown-error path.
     */
    override fun onTokenExpired() {
        ExceptionLogger.recordException(SessionExpiredException())
        signInGrpcRepository.disconnect()
        callback.onUnknownError()
    }

    @Suppress("LongMethod", "LongParameterList")
    override fun onSrpVerified(
        serverProof: String,
        encryptedApiKey: String,
        personalKeySet: PersonalKeySet,
        salt: String,
        hmacSalt: String,
        sessionSalt: String,
        bulkAccount: BulkAccount
    ) {
        // Disconnects first, because verification and decryption from here on are local.
        signInGrpcRepository.disconnect()
        // Each check below must pass before the next one runs: server proof, then derived key,
        // then decryption. Each failure records its own exception type, reports onLoginFailed and
        // resets the SRP session.
        val verified = srpSessionRepository.verifyServerProof(serverProof)
        if (verified) {
            // The session salt is decoded from Base64 and fed into key derivation. An empty
            // derived key is treated as a bad salt and recorded as an InvalidSaltException.
            val sessionKey = Base64.decode(sessionSalt, Base64.DEFAULT)
            val key = srpSessionRepository.deriveKey(sessionKey)
            if (key.isNotEmpty()) {
                val keyData = Base64.decode(encryptedApiKey, Base64.DEFAULT)
                val decryptedData = encryptionKeyCryptoSystem.decrypt(key, keyData)
                // Success needs both an OK crypto status and non-null output. The decrypted bytes
                // become the API token as a UTF-8 string.
                if (encryptionKeyCryptoSystem.status() == CryptoSystem.STATUS_OK && decryptedData != null) {
                    val response = AuthResponseModel(
                        apiKey = ApiKey(
                            username = bulkAccount.account?.login,
                            token = String(decryptedData, Charsets.UTF_8),
                            salt = salt,
                            hmacSalt = hmacSalt,
                            personalKeySet = personalKeySet.run {
                                // The gRPC nonce field is stored as encryptedPersonalKey, and the
                                // other two key fields keep their names.
                                EncryptedPersonalKeySet(
                                    encryptedPrivateKey = encryptedPrivateKey,
                                    encryptedPersonalKey = nonce,
                                    publicKey = publicKey,
                                )
                            },
                        ),
                        bulkAccountResponse = BulkAccountResponse(
                            trial = bulkAccount.trial?.run { TrialResponse(active) },
                            personal = bulkAccount.personalSubscription?.run {
                                PersonalSubscriptionResponse(
                                    periodType = periodType,
                                    currentPeriod = CurrentPeriodResponse(
                                        start = currentPeriod.start,
                                        end = currentPeriod.end,
                                    ),
                                    interval = interval,
                                    tier = tier,
                                    active = active,
                                )
                            },
                            teamSubscription = bulkAccount.teamSubscription?.run {
                                TeamSubscriptionResponse(
                                    periodType = periodType,
                                    currentPeriod = CurrentPeriodResponse(
                                        start = currentPeriod.start,
                                        end = currentPeriod.end,
                                    ),
                                    interval = interval,
                                    tier = tier,
                                    active = active,
                                )
                            },
                            account = bulkAccount.account?.run {
                                // The arguments are positional, so their order must follow the
                                // AccountResponse constructor. Comparing a nullable value with
                                // true turns a missing feature or promotion flag into false.
                                AccountResponse(
                                    userId,
                                    login,
                                    isActive,
                                    isVerified,
                                    isAdmin,
                                    isAccountAdmin,
                                    FeatureTogglesResponse(
                                        aiDisabled = featureToggles.aiDisabled,
                                    ),
                                    AuthorizedFeaturesResponse(
                                        automation = authorizedFeatures?.automation == true,
                                        mosh = authorizedFeatures?.mosh == true,
                                        port = authorizedFeatures?.port == true,
                                        hostname = authorizedFeatures?.hostname == true,
                                        snippets = authorizedFeatures?.snippets == true,
                                        identity = authorizedFeatures?.identity == true,
                                        serviceIds = authorizedFeatures?.serviceIds,
                                    ),
                                    name,
                                    accessKey,
                                    className,
                                    externalId,
                                    currentPeriod?.run { CurrentPeriodResponse(start, end) },
                                    inviteToTeam,
                                    PromotionsResponse(
                                        facebook = promotions?.facebook == true,
                                        srcFacebook = promotions?.srcFacebook == false,
                                    ),
                                )
                            },
                            team = bulkAccount.team?.run {
                                TeamResponse(
                                    customerId = customerId,
                                    createTime = createTime,
                                    privateKey = privateKey,
                                    updateTime = updateTime,
                                    name = name,
                                    memberId = memberId,
                                    ownerId = ownerId,
                                    status = status,
                                    userRole = userRole,
                                )
                            },
                            groups = bulkAccount.accessObjects.map { model ->
                                AccessObjectResponse(
                                    period = model.period?.run {
                                        // An access object without a period maps to a null period,
                                        // and its objectId becomes the title.
                                        AccessObjectPeriodResponse(from, until)
                                    },
                                    title = model.objectId,
                                )
                            },
                        ),
                    )

                    // Any local data flush happens before onLoginSuccess, so the success handler
                    // sees storage that already matches the new account.
                    val resultUserId = response.bulkAccountResponse.account?.userId
                    clearDataIfAccountChanged(resultUserId)

                    callback.onLoginSuccess(response)
                    // The SRP session is reset after the callback on success as well, so no proof
                    // or key state survives into a later attempt.
                    srpSessionRepository.reset()
                } else {
                    ExceptionLogger.recordException(DecryptionException())
                    callback.onLoginFailed()
                    srpSessionRepository.reset()
                }
            } else {
                ExceptionLogger.recordException(InvalidSaltException())
                callback.onLoginFailed()
                srpSessionRepository.reset()
            }
        } else {
            ExceptionLogger.recordException(MissingProofException())
            callback.onLoginFailed()
            srpSessionRepository.reset()
        }
    }

    /**
     * The single detail string from gRPC is wrapped in a one-element list to fit the model the
     * REST route also delivers.
     */
    override fun onAuthyTokenError(details: String) {
        signInGrpcRepository.disconnect()
        callback.onAuthyTokenError(
            AuthyTokenErrorModel(
                listOf(
                    details
                )
            )
        )
    }

    /**
     * The gRPC signal carries no account id, so the blocked id is always null on this route.
     */
    override fun onAccountBlocked() {
        signInGrpcRepository.disconnect()
        callback.onAccountBlocked(lastBlockedAccountId = null)
    }

    override fun onInfo(message: String) {
        signInGrpcRepository.disconnect()
        callback.onInfo(message)
    }

    override fun onUpdateRequired(message: String) {
        signInGrpcRepository.disconnect()
        callback.onUpdateRequired(message)
    }

    override fun onNotice(message: String) {
        signInGrpcRepository.disconnect()
        callback.onErrorMessage(message)
    }

    override fun onAlert(message: String) {
        signInGrpcRepository.disconnect()
        callback.onErrorMessage(message)
    }

    /**
     * Shows the message, then asks the caller to retry through onRetry.
     */
    override fun onFatal(message: String) {
        signInGrpcRepository.disconnect()
        callback.onErrorMessage(message)
        callback.onRetry()
    }

    /**
     * Only server errors reach onFatalError. Fatal messages from onFatal go through the
     * error-message-and-retry path instead.
     */
    override fun onServerError(message: String) {
        signInGrpcRepository.disconnect()
        callback.onFatalError(message)
    }

    /**
     * A rejected request is recorded as a network failure, while the user sees the server's text.
     */
    override fun onRejected(message: String) {
        ExceptionLogger.recordException(NetworkException())
        signInGrpcRepository.disconnect()
        callback.onErrorMessage(message)
    }

    /**
     * An aborted stream is recorded as server maintenance and shown as an unknown error.
     */
    override fun onAborted() {
        ExceptionLogger.recordException(ServerMaintenanceException())
        signInGrpcRepository.disconnect()
        callback.onUnknownError()
    }

    companion object
}
