/*
 * Asks CryptoRegenerateApiRepo to regenerate keys and, on success, stores the returned salt and
 * HMAC salt on the current API key. regenerate blocks the calling thread until the repository
 * answers. It then turns the outcome into an HTTP-like status: 200 when the key is saved, 401 or
 * the returned code on rejection, and 0 when the request is skipped or no key exists. Connection
 * loss and failures are thrown rather than returned.
 */
package app.account

import app.sync.AppApiKeyRepository
import encryptionschema.CryptoRegenerateApiRepo
import kotlinx.coroutines.runBlocking
import java.io.IOException

class ApiKeySaltRegenerator(
    private val cryptoRegenerateApiRepository: CryptoRegenerateApiRepo,
    private val appApiKeyRepository: AppApiKeyRepository
) {
    fun regenerate(): Int {
        val result = runBlocking {
            cryptoRegenerateApiRepository.regenerateKeys()
        }

        return when (result) {
            is CryptoRegenerateApiRepo.Result.Failure -> {
                throw result.throwable
            }
            CryptoRegenerateApiRepo.Result.NoConnection -> {
                throw IOException()
            }
            CryptoRegenerateApiRepo.Result.Unauthorized -> {
                401
            }
            is CryptoRegenerateApiRepo.Result.HttpError -> {
                result.code
            }
            CryptoRegenerateApiRepo.Result.Skipped -> {
                0
            }
            is CryptoRegenerateApiRepo.Result.Success -> {
                val apiKey = appApiKeyRepository.currentKey()

                // Without a current key, the new salts are discarded and 0 is returned, the same
                // value as Skipped.
                if (apiKey != null) {
                    apiKey.salt = result.salt
                    apiKey.hmacSalt = result.hmacSalt
                    appApiKeyRepository.save(apiKey)
                    200
                } else {
                    0
                }
            }
        }
    }
}
