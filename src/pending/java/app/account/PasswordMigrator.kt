/*
 * Runs an account password migration through two flows that report to one MigrationView. The
 * enter-password flow fetches an SRP salt and validates the password through the SRP session. It
 * then trades a hash of the password for a security token and submits the migration. After that it
 * prunes a notification cache, marks sync tables failed, clears remote history and runs a full
 * sync. The new-password flow regenerates salts, re-encrypts personal keys under them and sends a
 * device password recovery request; on success it runs the enter-password flow again, and on
 * failure it restores the salts and keys it saved beforehand. Throttling responses start a
 * TimerRepo countdown that calls back into this class.
 */
package app.account

import android.util.Base64
import app.sync.AppApiKeyRepository
import app.sync.ChangePasswordModelProvider
import app.sync.ChangeUpdatedAtRepo
import app.sync.InAppNotificationsCache
import app.sync.InAppNotificationsCacheRepo
import app.sync.InAppNotificationsCacheRepo.CacheResult
import app.sync.SrpMigrationRepo
import app.sync.SrpMigrationRepo.SrpMigrationResult
import app.sync.SrpSaltClient
import app.sync.SrpSaltClient.SrpSaltResult
import app.sync.SrpSessionRepository
import app.sync.TableUpdateFailureMarker
import app.sync.TeamInfoRepo
import app.sync.TimerRepo
import app.sync3.FullSyncRunner
import app.sync3.FullSyncRunner.SyncOutcome
import app.sync3.HistoryClearRepository
import app.sync3.InitiateHistorySyncRepo
import app.teamkey.Base64Codec
import app.teamkey.TeamKeyManager
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import crypto.CryptoCallback
import encryptionschema.CryptoRegenerateApiRepo
import encryptionschema.CryptoRegenerateApiRepo.RegenerateResult
import encryptionschema.DevicePasswordRecoveryApiRepo
import encryptionschema.DevicePasswordRecoveryApiRepo.RecoveryResult
import encryptionschema.SecurityTokenApiRepo
import encryptionschema.SecurityTokenApiRepo.SecurityTokenResult
import errors.UnexpectedSyncException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.ExceptionLogger
import javax.crypto.SecretKey
import kotlin.coroutines.resume

/**
 * Implements TimerRepo.Callback and passes itself to every startThrottle call, so later countdown
 * updates arrive through onThrottled and onThrottleCleared. The saved salt and key fields carry
 * state from the start of the new-password flow to its rollback.
 */
class PasswordMigrator(
    private val callback: MigrationView,
    private val srpSessionRepo: SrpSessionRepository,
    private val srpSaltApiRepo: SrpSaltClient,
    private val currentApiKeyRepo: AppApiKeyRepository,
    private val changePasswordModelProvider: ChangePasswordModelProvider,
    private val changeUpdatedAtRepo: ChangeUpdatedAtRepo,
    private val securityTokenApiRepo: SecurityTokenApiRepo,
    private val cryptoRegenerateApiRepository: CryptoRegenerateApiRepo,
    private val devicePasswordRecoveryApiRepo: DevicePasswordRecoveryApiRepo,
    private val migrateToNewCryptoWithPasswordRepo: SrpMigrationRepo,
    private val invalidateSyncDBRepo: TableUpdateFailureMarker,
    private val syncServiceWatchRepository: FullSyncRunner,
    private val clearRemoteHistoryRepo: HistoryClearRepository,
    private val initiateHistorySyncRepo: InitiateHistorySyncRepo,
    private val timerRepo: TimerRepo,
    private val inAppNotificationsCacheRepository: InAppNotificationsCacheRepo,
    private val encryptionHelper: TeamKeyManager,
    private val exceptionLogger: ExceptionLogger,
    private val teamInfoRepo: TeamInfoRepo
) : TimerRepo.Callback {

    companion object

    /**
     * Pre-change salts and keys captured by startDevicePasswordRecovery; null means there is
     * nothing to restore, and rollbackSaltAndKeys acts only when all four are set.
     */
    private var savedSalt: String? = null
    private var savedHmacSalt: String? = null
    private var savedEncryptionKey: SecretKey? = null
    private var savedHmacKey: SecretKey? = null

    /**
     * Id of the in-app notification that removeStaleItems filters out; it stays 0 until
     * setExcludedId is called.
     */
    private var excludedId: Int = 0

    /**
     * Entry point of the enter-password flow. It clears any running throttle timer and shows
     * progress, and it continues only when the salt fetch yields SrpSalt; every other result goes
     * to handleSrpSaltResult. It suspends until the whole chain, down to the final full sync, has
     * finished, because every step is awaited in turn.
     */
    suspend fun migrateWithPassword(
        passwordBytes: ByteArray,
        coroutineScope: CoroutineScope
    ) {
        timerRepo.reset()
        callback.onMigratingEnterPassword()
        val saltResult = srpSaltApiRepo.fetchSalt()
        if (saltResult !is SrpSaltResult.SrpSalt) {
            handleSrpSaltResult(saltResult)
            return
        }
        continueWithSrpSalt(saltResult, passwordBytes, coroutineScope)
    }

    /**
     * Entry point of the new-password flow: it regenerates salts on the server and, on success,
     * continues in startDevicePasswordRecovery. Each error result notifies only the new-password
     * side of the view, and DetailedError passes the server message through.
     */
    suspend fun changeNewPassword(
        newPassword: String,
        oldPassword: ByteArray,
        coroutineScope: CoroutineScope,
    ) {
        timerRepo.reset()
        callback.onMigratingNewPassword()
        when (val result = cryptoRegenerateApiRepository.regenerate()) {
            is RegenerateResult.Success -> {
                startDevicePasswordRecovery(result, newPassword, oldPassword, coroutineScope)
            }

            RegenerateResult.UnknownError -> callback.onMigrationNewPasswordUnexpectedError()
            is RegenerateResult.ServerError -> callback.onMigrationNewPasswordUnexpectedError()
            is RegenerateResult.DetailedError -> callback.onMigrationNewPasswordDetailedError(result.message)
            RegenerateResult.NetworkError -> callback.onMigrationNewPasswordNetworkError()
            RegenerateResult.UnexpectedError -> callback.onMigrationNewPasswordUnexpectedError()
        }
    }

    /**
     * Snapshots the current salts and keys into the saved fields before the api key is altered, so
     * a later failure can restore them. A missing api key stops the flow before any snapshot is
     * taken.
     */
    private suspend fun startDevicePasswordRecovery(
            result: RegenerateResult.Success,
            newPassword: String,
            oldPassword: ByteArray,
            coroutineScope: CoroutineScope
    ) {
        val apiKey = currentApiKeyRepo.getApiKey()
        if (apiKey == null) {
            callback.onMigrationNewPasswordUnexpectedError()
            return
        }
        savedSalt = apiKey.salt
        savedHmacSalt = apiKey.hmacSalt
        savedEncryptionKey = encryptionHelper.keyStorage.encryptionKey
        savedHmacKey = encryptionHelper.keyStorage.hmacKey
        // update api key with the new regenerated salt and hmac salt
        apiKey.salt = result.salt
        apiKey.hmacSalt = result.hmacSalt

        // Bridges the callback-based reEncryptPersonalKeys into this coroutine: the call suspends
        // until either the success or the error callback resumes it with a MigrationResult.
        val reEncryptResult = suspendCancellableCoroutine<MigrationResult> { continuation ->
            encryptionHelper.reEncryptPersonalKeys(
                    apiKey,
                    oldPassword,
                    object : CryptoCallback {
                        override fun onSuccess() {
                            continuation.resume(MigrationResult.Success)
                        }
                    },
                    object : TeamKeyManager.ErrorCallback {
                        override fun onError(error: String) {
                            continuation.resume(MigrationResult.Failed(error))
                        }
                    }
            )
        }

        // Only a successful re-encryption leads on to the recovery request. On failure the error
        // text in Failed is not shown, the view gets a generic error, and saveApiKey is not called
        // on this path.
        when (reEncryptResult) {
            MigrationResult.Success -> {
                submitRecoveryRequest(newPassword, oldPassword, result, apiKey, coroutineScope)
            }

            is MigrationResult.Failed -> callback.onMigrationNewPasswordUnexpectedError()
        }
    }

    /**
     * Persists the api key that carries the regenerated salts before building the request. From
     * here on every failure path calls rollbackSaltAndKeys, so the stored api key and key storage
     * go back to their snapshot values.
     */
    private suspend fun submitRecoveryRequest(
        newPassword: String,
        oldPassword: ByteArray,
        result: RegenerateResult.Success,
        apiKey: ApiKey,
        coroutineScope: CoroutineScope
    ) {
        currentApiKeyRepo.saveApiKey(apiKey)
        // An IllegalStateException thrown anywhere while building the request triggers a rollback
        // and an unexpected-error report before any network call. This covers hashing the old
        // password, encoding the public key and loading the password history.
        val request = try {
            val hashHex = Base64Codec.decodeHexAndGetSHA256(oldPassword)
            // A missing public key is encoded as an empty byte array rather than stopping the
            // request.
            val recoveryRequest = EncryptedPersonalKeySetRequest(
                    encryptionHelper.keyStorage.keyId,
                    TeamKeyManager.codec.encode(
                            encryptionHelper.keyStorage.publicKey
                                    ?: ByteArray(0)
                    )
            )
            DevicePasswordRecoveryRequest(
                    newPassword,
                    hashHex,
                    recoveryRequest,
                    requestEncryptedKeys(),
                    result.salt,
                    result.hmacSalt,
            )
        } catch (ise: IllegalStateException) {
            rollbackSaltAndKeys()
            callback.onMigrationNewPasswordUnexpectedError()
            return
        }
        when (val response = devicePasswordRecoveryApiRepo.recover(request)) {
            is RecoveryResult.Success -> {
                // The stored api key is replaced with the server's token and salts before the
                // enter-password flow runs again.
                handleRecoverySuccess(response, apiKey)

                // After a successful recovery, the enter-password migration runs again with the
                // new password bytes, so both steps share the same callback and timer.
                migrateWithPassword(Base64Codec.encode(newPassword.toCharArray()), coroutineScope)
            }

            is RecoveryResult.UnexpectedResponse -> {
                // Each failure branch below restores the saved salts and keys first and only then
                // tells the view.
                rollbackSaltAndKeys()

                callback.onMigrationNewPasswordUnexpectedError()
            }

            is RecoveryResult.InvalidCode -> {
                rollbackSaltAndKeys()

                callback.onMigrationNewPasswordFailedCodeInvalid()
            }

            is RecoveryResult.CodeExpired -> {
                rollbackSaltAndKeys()

                callback.onMigrationNewPasswordFailedCodeExpired()
            }

            RecoveryResult.NetworkFailure -> {
                rollbackSaltAndKeys()

                callback.onMigrationNewPasswordNetworkError()
            }

            is RecoveryResult.DetailedError -> {
                rollbackSaltAndKeys()

                callback.onMigrationNewPasswordDetailedError(response.message)
            }

            is RecoveryResult.DetailedMessageError -> {
                rollbackSaltAndKeys()

                callback.onMigrationNewPasswordDetailedError(response.message)
            }

            RecoveryResult.UnexpectedFailure -> {
                rollbackSaltAndKeys()

                callback.onMigrationNewPasswordUnexpectedError()
            }

            is RecoveryResult.Throttled -> {
                //rollback salts and keys
                rollbackSaltAndKeys()

                // Same absolute countdown as handleThrottling, but nothing is logged here. Both
                // sides of the view get the wait in seconds, even though this flow started on the
                // new-password side.
                timerRepo.reset()
                val futureTimestampInSeconds =
                    System.currentTimeMillis() / 1000 + response.seconds
                timerRepo.startThrottle(
                    coroutineScope,
                    futureTimestampInSeconds,
                    this
                )
                callback.onMigrationEnterPasswordThrottlingError(response.seconds)
                callback.onMigrationNewPasswordThrottlingError(response.seconds)
            }
        }
    }

    /**
     * Writes the pre-change salts back into the stored api key and the pre-change keys back into
     * key storage. It does so only when an api key exists and all four saved values are non-null;
     * otherwise it changes nothing. Clearing the saved fields afterwards makes a second call a
     * no-op until startDevicePasswordRecovery takes a new snapshot.
     */
    private fun rollbackSaltAndKeys() {
        val apiKey = currentApiKeyRepo.getApiKey()
        if (apiKey != null) {
            val salt = savedSalt
            val hmacSalt = savedHmacSalt
            val encryptionKey = savedEncryptionKey
            val hmacKey = savedHmacKey
            if (
                    salt != null
                    && hmacSalt != null
                    && encryptionKey != null
                    && hmacKey != null
            ) {
                apiKey.salt = salt
                apiKey.hmacSalt = hmacSalt
                currentApiKeyRepo.saveApiKey(apiKey)

                encryptionHelper.keyStorage.encryptionKey = encryptionKey
                encryptionHelper.keyStorage.hmacKey = hmacKey

                savedSalt = null
                savedHmacSalt = null
                savedEncryptionKey = null
                savedHmacKey = null
            }
        }
    }

    /**
     * The response's username is overwritten with the local one before a new ApiKey is built from
     * it with the response's token and salts. Timestamps for the returned terminal objects are
     * applied only when the response includes them.
     */
    private suspend fun handleRecoverySuccess(response: RecoveryResult.Success, apiKey: ApiKey) {
        val recoveryResponse = response.result
        recoveryResponse.username = apiKey.username
        currentApiKeyRepo.saveApiKey(
                ApiKey(
                        recoveryResponse.username,
                        recoveryResponse.token,
                        recoveryResponse.salt,
                        recoveryResponse.hmacSalt,
                )
        )

        saveTerminalObjects(recoveryResponse.terminalObjects)
    }

    /**
     * Maps each non-salt result to one callback per screen and logs a distinct exception type per
     * cause. Network errors get network callbacks and every other case gets unexpected ones. The
     * else branch catches any further SrpSaltResult subtypes; SrpSalt itself never arrives here
     * because the caller filters it out.
     */
    private fun handleSrpSaltResult(saltResult: SrpSaltResult) {
        when (saltResult) {
            is SrpSaltResult.ServerError -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()

                exceptionLogger.logError(MessageErrorException(saltResult.details))
            }
            is SrpSaltResult.ExceptionError -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()

                exceptionLogger.logError(WrappedException(saltResult.throwable))
            }
            is SrpSaltResult.NetworkError -> {
                callback.onMigrationEnterPasswordNetworkError()
                callback.onMigrationNewPasswordNetworkError()

                exceptionLogger.logError(NetworkFailure())
            }
            else -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()

                exceptionLogger.logError(UnknownFailure())
            }
        }
    }

    /**
     * Validates the password against the fetched identifier and salt; on failure it reports the
     * session repo's error code and message. clear() runs on both paths, and on success only after
     * verifySecurityToken and everything it awaits have returned.
     */
    private suspend fun continueWithSrpSalt(
        saltResult: SrpSaltResult.SrpSalt,
        passwordBytes: ByteArray,
        coroutineScope: CoroutineScope
    ) {
        val salt = saltResult.salt
        val identifier = saltResult.identifier
        if (srpSessionRepo.validate(identifier, passwordBytes, salt)) {
            verifySecurityToken(
                passwordBytes,
                salt,
                coroutineScope
            )
        } else {
            reportError(srpSessionRepo.errorCode(), srpSessionRepo.errorMessage())
        }
        srpSessionRepo.clear()
    }

    private suspend fun verifySecurityToken(
        passwordBytes: ByteArray,
        salt: ByteArray,
        coroutineScope: CoroutineScope
    ) {
        // Read here because the session is cleared only after this method returns to
        // continueWithSrpSalt.
        val username = srpSessionRepo.currentUsername()
        val hashHex = Base64Codec.decodeHexAndGetSHA256(passwordBytes)
        // Each token result maps to one handler; only Success proceeds, and it feeds the token,
        // username and salt into the migration request.
        when (val securityTokenResult = securityTokenApiRepo.requestToken(hashHex)) {
            is SecurityTokenResult.Success -> {
                submitSrpMigration(username, securityTokenResult.token, salt, coroutineScope)
            }

            is SecurityTokenResult.Rejected -> {
                handleTokenRejected(securityTokenResult)
            }

            is SecurityTokenResult.Throttled -> {
                handleThrottling(securityTokenResult.seconds, coroutineScope)
            }

            is SecurityTokenResult.NetworkError -> {
                handleTokenException(securityTokenResult)
            }

            is SecurityTokenResult.NetworkFailure -> handleNetworkError()
            is SecurityTokenResult.UnexpectedFailure -> handleEnterPasswordUnexpected()
            is SecurityTokenResult.NewPasswordUnexpected -> handleNewPasswordUnexpected()
            is SecurityTokenResult.UnknownFailure -> handleUnknownError()
            is SecurityTokenResult.InvalidPassword -> handleInvalidPassword(securityTokenResult)
        }
    }

    /**
     * Both screens get a generic error; the server's rejection text goes only to the log.
     */
    private fun handleTokenRejected(
        securityTokenResult: SecurityTokenResult.Rejected
    ) {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()

        exceptionLogger.logError(ServerErrorException(securityTokenResult.message))
    }

    /**
     * Logs the exception's localized message, or an empty string when the exception has none.
     */
    private fun handleTokenException(
        securityTokenResult: SecurityTokenResult.NetworkError
    ) {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()

        exceptionLogger.logError(
                ServerErrorException(securityTokenResult.exception.localizedMessage ?: "")
        )
    }

    private fun handleUnknownError() {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()

        exceptionLogger.logError(UnknownFailureException())
    }

    /**
     * Only the enter-password side sees the server's message; the new-password side gets a generic
     * error.
     */
    private fun handleInvalidPassword(securityTokenResult: SecurityTokenResult.InvalidPassword) {
        callback.onMigrationEnterPasswordInvalid(securityTokenResult.message)
        callback.onMigrationNewPasswordUnexpectedError()

        exceptionLogger.logError(InvalidPasswordException(securityTokenResult.message))
    }

    private fun handleNetworkError() {
        callback.onMigrationEnterPasswordNetworkError()
        callback.onMigrationNewPasswordNetworkError()
        exceptionLogger.logError(NetworkFailureException())
    }

    /**
     * Restarts the countdown with an absolute end time in whole seconds. For example, a clock of
     * 1000500 ms and seconds = 30 give 1000500 / 1000 = 1000 by integer division, plus 30, so the
     * end time is 1030. The direct callbacks show the initial wait at once, and later ticks arrive
     * through onThrottled.
     */
    private fun handleThrottling(
        seconds: Int,
        coroutineScope: CoroutineScope
    ) {
        timerRepo.reset()
        val futureTimestampInSeconds = System.currentTimeMillis() / 1000 + seconds
        timerRepo.startThrottle(
            coroutineScope,
            futureTimestampInSeconds,
            this
        )
        callback.onMigrationEnterPasswordThrottlingError(seconds)
        callback.onMigrationNewPasswordThrottlingError(seconds)

        exceptionLogger.logError(ThrottledAttemptException())
    }

    /**
     * Unlike the other handlers, this one notifies only the new-password side of the view.
     */
    private fun handleNewPasswordUnexpected() {
        callback.onMigrationNewPasswordUnexpectedError()

        exceptionLogger.logError(ProtocolErrorException())
    }

    private fun handleEnterPasswordUnexpected() {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()

        exceptionLogger.logError(UnexpectedFailureException())
    }

    /**
     * Sends the token, the username and the salt encoded with android Base64 DEFAULT flags.
     * Success moves on to local cleanup and sync; any other result goes to handleMigrationResult.
     */
    private suspend fun submitSrpMigration(
        username: String,
        token: String,
        salt: ByteArray,
        coroutineScope: CoroutineScope
    ) {
        val saltBase64 = Base64.encodeToString(salt, Base64.DEFAULT)
        val requestBody = SrpMigrationOldPasswordRequest(
            token,
            username,
            saltBase64
        )
        when (val migrationResult =
            migrateToNewCryptoWithPasswordRepo.migratePassword(requestBody)) {
            is SrpMigrationResult.Success -> {
                migrateAndClearHistory()
            }

            else -> handleMigrationResult(
                migrationResult,
                coroutineScope
            )
        }
    }

    /**
     * Runs strictly in order after a successful migration. It prunes the notification cache, marks
     * local sync tables failed (passing whether this is a team account) and clears remote history.
     * Only then does it run the full sync whose outcome decides the final view callback.
     */
    private suspend fun migrateAndClearHistory() {
        removeStaleItems()
        // clear previous data
        invalidateSyncDBRepo.markTablesUpdateFailed(
            teamInfoRepo.isTeamAccount()
        )
        // clear remote data
        clearRemoteHistoryRepo.clearHistory()
        // start sync
        handleSyncServiceResult()
    }

    /**
     * Branch order matters: a BadRequest counts as a security token error only when its reason
     * carries a non-null securityToken, and otherwise falls through to the generic else. Forbidden
     * triggers onAlreadyMigrated alone, without any error callbacks.
     */
    private fun handleMigrationResult(
        migrationResult: SrpMigrationResult,
        coroutineScope: CoroutineScope
    ) {
        when {
            migrationResult is SrpMigrationResult.BadRequest
                    && migrationResult.reason.securityToken != null -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()

                exceptionLogger.logError(SecurityTokenException())
            }
            migrationResult is SrpMigrationResult.Forbidden -> {
                // Password is already migrated
                callback.onAlreadyMigrated()

                exceptionLogger.logError(AlreadyMigratedException())
            }
            migrationResult is SrpMigrationResult.NetworkFailure -> {
                callback.onMigrationEnterPasswordNetworkError()
                callback.onMigrationNewPasswordNetworkError()

                exceptionLogger.logError(NetworkErrorException())
            }
            // Same absolute countdown as handleThrottling, logged as ThrottlingException instead.
            migrationResult is SrpMigrationResult.Throttled -> {
                timerRepo.reset()
                val futureTimestampInSeconds =
                    System.currentTimeMillis() / 1000 + migrationResult.seconds
                timerRepo.startThrottle(
                    coroutineScope,
                    futureTimestampInSeconds,
                    this
                )
                callback.onMigrationEnterPasswordThrottlingError(migrationResult.seconds)
                callback.onMigrationNewPasswordThrottlingError(migrationResult.seconds)

                exceptionLogger.logError(ThrottlingException())
            }
            else -> {
                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()

                exceptionLogger.logError(UnexpectedErrorException())
            }
        }
    }

    /**
     * For errorCode 3 and errorMessage "bad salt", the logged message reads "code: 3; message: bad
     * salt".
     */
    private fun reportError(
        errorCode: Int,
        errorMessage: String
    ) {
        callback.onMigrationEnterPasswordUnexpectedError()
        callback.onMigrationNewPasswordUnexpectedError()

        exceptionLogger.logError(CodedErrorException(errorCode, errorMessage))
    }

    /**
     * TimerRepo calls this while a throttle started with this callback is running; it forwards the
     * remaining seconds to both screens.
     */
    override fun onThrottled(seconds: Int) {
        callback.onMigrationEnterPasswordThrottlingError(seconds)
        callback.onMigrationNewPasswordThrottlingError(seconds)
    }

    /**
     * Passing null tells both screens that the throttle has ended.
     */
    override fun onThrottleCleared() {
        callback.onMigrationEnterPasswordThrottlingError(null)
        callback.onMigrationNewPasswordThrottlingError(null)
    }

    /**
     * Only SuccessOutcome starts the history sync and reports success. CancelledOutcome is shown
     * as a network error without logging. FailureOutcome, NetworkErrorOutcome and any other
     * outcome are logged as UnexpectedSyncException and shown as unexpected errors.
     */
    private suspend fun handleSyncServiceResult() {
        when (syncServiceWatchRepository.startFullSync()) {
            SyncOutcome.SuccessOutcome -> {
                initiateHistorySyncRepo.initiate()
                callback.onMigratedSuccessfully()
            }

            SyncOutcome.CancelledOutcome -> {
                callback.onMigrationEnterPasswordNetworkError()
                callback.onMigrationNewPasswordNetworkError()
            }

            is SyncOutcome.FailureOutcome -> {
                ExceptionLogger.logError(UnexpectedSyncException())

                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
            }

            SyncOutcome.NetworkErrorOutcome -> {
                ExceptionLogger.logError(UnexpectedSyncException())

                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
            }

            else -> {
                ExceptionLogger.logError(UnexpectedSyncException())

                callback.onMigrationEnterPasswordUnexpectedError()
                callback.onMigrationNewPasswordUnexpectedError()
            }
        }
    }

    /**
     * Supplies the password history that the recovery request carries as its encrypted keys.
     */
    private suspend fun requestEncryptedKeys() =
        changePasswordModelProvider.getPasswordHistory()

    /**
     * A null set of terminal objects leaves all timestamps untouched.
     */
    private suspend fun saveTerminalObjects(terminalObjects: BulkModelFullData?) {
        terminalObjects?.let { changeUpdatedAtRepo.updateTimestamps(it) }
    }

    // drops the excluded notification from a loaded in-app notifications cache
    private fun removeStaleItems() {
        val cacheResult = inAppNotificationsCacheRepository.loadCache()

        // Any result other than Loaded leaves the cache as it is. With excludedId 5 and item ids
        // [0, 5, 7], the saved cache keeps [0, 7]; if setExcludedId was never called, items with
        // id 0 are dropped instead.
        if (cacheResult is CacheResult.Loaded) {
            val cache = cacheResult.value

            val updatedCache = InAppNotificationsCache(
                header = cache.header,
                items = cache.items.filterNot { it.id == excludedId }
            )

            inAppNotificationsCacheRepository.saveCache(updatedCache)
        }
    }

    /**
     * Affects only migrations that reach removeStaleItems after this call; the id stays set for
     * later runs on this instance.
     */
    fun setExcludedId(pushNotificationId: Int) {
        excludedId = pushNotificationId
    }

    /**
     * Receives progress and results for two screens, and most failures call one EnterPassword and
     * one NewPassword method together. A null seconds value in the throttling methods means the
     * throttle has cleared.
     */
    interface MigrationView {
        fun onMigratingEnterPassword()
        fun onMigrationEnterPasswordInvalid(message: String)
        fun onMigrationEnterPasswordNetworkError()
        fun onMigrationEnterPasswordThrottlingError(seconds: Int?)
        fun onMigrationEnterPasswordUnexpectedError()
        fun onMigratingNewPassword()
        fun onMigrationNewPasswordDetailedError(message: String)
        fun onMigrationNewPasswordNetworkError()
        fun onMigrationNewPasswordThrottlingError(seconds: Int?)
        fun onMigrationNewPasswordUnexpectedError()
        fun onMigrationNewPasswordFailedCodeInvalid()
        fun onMigrationNewPasswordFailedCodeExpired()
        fun onMigratedSuccessfully()
        fun onAlreadyMigrated()
    }

    /**
     * Base of every exception type declared here; in this class they are only created to be
     * logged, never thrown, and the message defaults to empty.
     */
    abstract class MigrationException(message: String = "") : RuntimeException(message)

    open class UnexpectedErrorException : MigrationException()
    open class AlreadyMigratedException : MigrationException()
    open class SecurityTokenException : MigrationException()
    open class NetworkErrorException : MigrationException()
    open class ThrottlingException : MigrationException()

    /**
     * Groups the exceptions logged by the handlers that verifySecurityToken dispatches to.
     */
    abstract class MessageException(message: String = "") : MigrationException(message)
    class UnknownFailureException : MessageException()
    class ServerErrorException(message: String) : MessageException(message)
    class InvalidPasswordException(message: String) : MessageException(message)
    class NetworkFailureException : MessageException()
    class ThrottledAttemptException : MessageException()
    class ProtocolErrorException : MessageException()
    class UnexpectedFailureException : MessageException()

    /**
     * Outcome of the key re-encryption callbacks, used to resume the suspended coroutine in
     * startDevicePasswordRecovery.
     */
    sealed class MigrationResult {
        object Success : MigrationResult()
        data class Failed(val message: String) : MigrationResult()
    }

    class CodedErrorException(errorCode: Int, errorMessage: String) :
        MigrationException("code: $errorCode; message: $errorMessage")
    class MessageErrorException(details: String) : MigrationException(details)
    class NetworkFailure : MigrationException()
    /**
     * Keeps only the cause's localized message, or an empty one when the cause or its message is
     * null; the cause itself is not attached.
     */
    class WrappedException(cause: Throwable?) : MigrationException(cause?.localizedMessage ?: "")
    class UnknownFailure : MigrationException()
}
