/*
 * Generates a fresh encryption key, encrypts it with a key pair read from secure storage, and
 * posts it to the sync server under the caller's version number. The crypto work runs on the
 * caller's context, and only the HTTP calls move to the network dispatcher. A 400 reply passes the
 * same authenticated client to requestMyKey, which fetches the server's current key instead. Every
 * outcome becomes an UploadResult, except coroutine cancellation, which is rethrown.
 */
package app.sync.api

import cryptosystem.CryptoSystem
import app.di.SecureStorageEditor
import app.teamkey.KeyMaterial
import app.teamkey.TeamKeyManager
import com.valmenex.termius.libtermius.crypto.KeyPair
import com.valmenex.termius.libtermius.crypto.Utils
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class EncryptionKeyUploader(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val cryptoSystemFactory: CryptoSystem.CryptoSystemFromKeyPairFactory,
    private val termiusKeyStorage: SecureStorageEditor = TermiusStorage.getInstance(),
    private val encryptionKeyGen: KeyMaterial = object : KeyMaterial {
        override fun getKeyPair(): KeyPair = Utils.generateKeyPair()
        override fun getKeyBytes(): ByteArray = Utils.generateEncryptionKey()
    },
) {

    suspend fun uploadNewKey(version: Int): UploadResult {
        // Without an authenticated client, the call fails before any key is generated.
        val client = restApiClientFactory.createAuthenticatedRestApiClient() ?: return UploadResult.Failed("")
        return try {
            val keyBytes = encryptionKeyGen.getKeyBytes()
            // The fresh key is wrapped with the account's own key pair (public key in the iv slot,
            // private key in the salt slot, as TeamKeyManager stores them), so only the account
            // and the members it shares the key with can unwrap it.
            val keyPair = KeyPair(termiusKeyStorage.getIv(), termiusKeyStorage.getSalt())
            val cryptoSystem = cryptoSystemFactory.create(keyPair)
            val encryptedKey = cryptoSystem.encrypt(keyBytes)
            // A nonzero status or a null ciphertext means encryption did not succeed, so nothing
            // is sent.
            if (cryptoSystem.status() != 0 || encryptedKey == null) {
                return UploadResult.Failed("")
            }
            val newKey =
                NewEncryptedEncryptionKey(
                    version,
                    TeamKeyManager.encodeBase64(encryptedKey)
                )
            val response = withContext(networkDispatcher) {
                client.postNewEncryptedEncryptionKeyWithResponse(newKey)
            }
            val key = response.body()
            // A successful status with a null body still counts as a failure.
            if (response.isSuccessful && key != null) {
                UploadResult.Success(key)
            } else if (response.code() == 400) {
                // On 400, fall back to fetching the current key from the server.
                requestMyKey(client)
            } else {
                UploadResult.Failed("")
            }
        } catch (e: IOException) {
            UploadResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            UploadResult.Error(e)
        }
    }

    private suspend fun requestMyKey(client: SyncRestInterface): UploadResult {
        return try {
            // execute() blocks, so it runs on the network dispatcher. Unlike in uploadNewKey, any
            // exception here, including IOException, becomes Failed with its message.
            val response = withContext(networkDispatcher) { client.requestMyEncryptedEncryptionKey().execute() }
            val key = response.body()
            if (response.isSuccessful && key != null) {
                UploadResult.Success(key)
            } else {
                UploadResult.Failed("")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            UploadResult.Failed(e.message ?: "")
        }
    }

    // Success carries the server's key record. The other three cases separate a rejected request,
    // a transport failure and an unexpected exception.
    sealed class UploadResult {

        data class Success(val createKeyResponse: EncryptedEncryptionKey) : UploadResult()

        data class Failed(val error: String) : UploadResult()

        data object NetworkError : UploadResult()

        data class Error(val exception: Exception) : UploadResult()
    }
}
