/*
 * Runs a security token migration from the user's password. Each call to migrate picks one of two
 * paths using the injected flag. With the flag on, the password and the stored API token go to
 * ObtainSecurityTokenInteractor. Otherwise, the password is Base64-encoded and sent to
 * SecurityTokenApiRepo. Each path maps its result kinds onto MigrationCallback, builds localized
 * throttling messages where needed, and sends unmatched results to onUnknownError. Nothing is
 * returned, so outcomes arrive only through the callback.
 */
package app.account

import app.sync.AppApiKeyRepository
import app.teamkey.Base64Codec
import app.util.DurationFormatter
import app.util.exhaustive
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import encryptionschema.SecurityTokenApiRepo
import login.ObtainSecurityTokenInteractor

class SecurityTokenMigrator(
    private val securityTokenApiRepo: SecurityTokenApiRepo,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val isLibsodiumEncryptionEnabled: () -> Boolean,
    private val appApiKeyRepository: AppApiKeyRepository,
    private val callback: MigrationCallback,
) {
    companion object

    interface MigrationCallback {
        fun onSuccess()
        fun onError(message: String)
        fun onInvalidToken(message: String)
        fun onUnknownError()
        fun showMessage(message: String)
        fun onThrottled()
    }

    private suspend fun migrateWithObtainedToken(password: ByteArray) {
        // Without a stored key or token, the request still goes ahead with an empty token instead
        // of stopping here.
        val token = appApiKeyRepository.apiKey?.token ?: ""
        val result = obtainSecurityTokenInteractor.obtainSecurityToken(password, token)
        when (result) {
            is ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Error -> callback.onError(result.message)
            is ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.InvalidToken -> callback.onInvalidToken(result.message)
            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Success -> callback.onSuccess()
            // This case shows a fixed resource message with no duration, while the token API path
            // formats the delay it receives.
            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.ThrottledLater -> {
                val message = TermiusApplication.getAppContext().resources.getString(
                    R.string.new_crypto_migration_security_token_throttled_later,
                )
                callback.showMessage(message)
            }
            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Throttled -> callback.onThrottled()
            is ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Message -> callback.showMessage(result.message)
            else -> callback.onUnknownError()
        }
    }

    private suspend fun migrateWithTokenApi(password: ByteArray) {
        // A null from encode throws a NullPointerException here, before any request is made and
        // before any callback runs.
        val base64Password = Base64Codec.encode(password)!!
        val result = securityTokenApiRepo.fetchSecurityToken(base64Password)
        when (result) {
            is SecurityTokenApiRepo.SecurityTokenResult.Success -> callback.onSuccess()
            is SecurityTokenApiRepo.SecurityTokenResult.Error -> callback.onError(result.message)
            is SecurityTokenApiRepo.SecurityTokenResult.UnknownError -> callback.onUnknownError()
            is SecurityTokenApiRepo.SecurityTokenResult.ThrottledWithDelay -> {
                // The delay in seconds is formatted by DurationFormatter and inserted into the
                // resource string as its argument.
                val message = TermiusApplication.getAppContext().resources.getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    DurationFormatter.formatDuration(result.seconds),
                )
                callback.showMessage(message)
            }
            is SecurityTokenApiRepo.SecurityTokenResult.Throttled -> callback.onThrottled()
            is SecurityTokenApiRepo.SecurityTokenResult.Message -> callback.showMessage(result.message)
            is SecurityTokenApiRepo.SecurityTokenResult.Rejected -> callback.showMessage(result.message)
            else -> callback.onUnknownError()
        }.exhaustive
    }

    /**
     * Suspends until the chosen path finishes. Unless a call throws, exactly one callback method
     * runs per invocation.
     */
    suspend fun migrate(password: ByteArray) {
        if (isLibsodiumEncryptionEnabled()) {
            migrateWithObtainedToken(password)
        } else {
            migrateWithTokenApi(password)
        }
    }
}
