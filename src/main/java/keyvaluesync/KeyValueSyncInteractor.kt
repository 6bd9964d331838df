package keyvaluesync

import app.di.DependencyContainer
import app.sync.AppApiKeyRepository
import app.teamkey.KeyDerivation
import app.teamkey.TeamKeyManager
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import crypto.SuccessCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import logging.ExceptionLogger
import storage.KeyValueStorage

/**
 * Puts a signed-in session into the protected storage the way TermiusStorage reads it: the e-mail, the user id,
 * the encryption and HMAC keys derived from the password with the account's salts, and last the API key (its
 * username the account's e-mail), with which the app counts as signed in. Then the account's personal key set
 * is set up from the password (fetched and opened, or made and posted on the first sign-in), so that what the
 * account syncs can be encrypted and decrypted with it; with the keys ready, the account is fetched and synced
 * as Sync now does.
 */
class KeyValueSyncInteractor(
    private val keyValueStorage: KeyValueStorage,
    private val callback: KeyValueSyncCallback,
) {

    interface KeyValueSyncCallback {
        fun onSessionReady(biometricsAvailable: Boolean)
        fun onErrorMessage2(message: String)
    }

    suspend fun sync(apiKey: ApiKey, email: String, userId: Int, key: ByteArray, isProMode: Boolean) {
        val stored = withContext(Dispatchers.IO) {
            try {
                val account = if (apiKey.username.isNullOrBlank()) apiKey.copy(username = email) else apiKey
                keyValueStorage.put(EMAIL, email.toByteArray(Charsets.UTF_8))
                keyValueStorage.put(AppApiKeyRepository.USER_ID, userId.toString().toByteArray(Charsets.UTF_8))
                val keyDerivation = KeyDerivation()
                TermiusStorage.getInstance().withCipherKey(keyDerivation.deriveKey(key, account.salt ?: ""))
                TermiusStorage.getInstance().withSecret(keyDerivation.deriveHmacKey(key, account.hmacSalt ?: ""))
                keyValueStorage.put(API_KEY, Json.encodeToString(ApiKey.serializer(), account).toByteArray(Charsets.UTF_8))
                TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
                    .putBoolean(PRO_MODE, isProMode).apply()
                null
            } catch (e: RuntimeException) {
                e.message ?: e.toString()
            }
        }
        if (stored != null) {
            callback.onErrorMessage2(stored)
            return
        }
        val account = TermiusStorage.getInstance().apiKey
        if (account != null) {
            TeamKeyManager().initLegacyEncryption(account, key.copyOf(), userId, KeysReady, KeysFailed)
        }
        TermiusStorage.getInstance().apply {
            loginLiveData.postValue(true)
            proModeLiveData.postValue(isProUser)
        }
        // Keys are not put behind biometrics here.
        callback.onSessionReady(false)
    }

    private object KeysReady : SuccessCallback {
        override fun onSuccess() = DependencyContainer.getInstance().syncServiceHelper.startProfileAndBulkSync()
    }

    private object KeysFailed : TeamKeyManager.ErrorCallback {
        override fun onError(errorMessage: String) = ExceptionLogger.log(errorMessage)
    }

    private companion object {
        const val API_KEY = "api_key"
        const val EMAIL = "email"
        const val PRO_MODE = "pro_mode"
    }
}
