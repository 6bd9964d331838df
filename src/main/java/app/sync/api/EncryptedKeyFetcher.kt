/*
 * Fetches the current user's encrypted encryption key from the authenticated sync API and reports
 * the outcome as a FetchKeyResult. A missing client or a non-successful or empty response gives
 * Failed, IO errors give NetworkError, other exceptions are wrapped in Error, and cancellation is
 * rethrown.
 */
package app.sync.api

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class EncryptedKeyFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class FetchKeyResult {
        data class Success(
            val encryptedEncryptionKey: EncryptedEncryptionKey
        ) : FetchKeyResult()

        data class Error(val e: Exception) : FetchKeyResult()

        data object Failed : FetchKeyResult()

        data object NetworkError : FetchKeyResult()
    }

    suspend fun fetchEncryptedKey(): FetchKeyResult {
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return FetchKeyResult.Failed
        return try {
            val response = withContext(networkDispatcher) {
                // execute() is a blocking call, so it runs inside withContext on networkDispatcher
                // to keep it off the caller's thread.
                restApiClient.requestMyEncryptedEncryptionKey().execute()
            }
            val responseBody = response.body()
            // A successful status with a null body still counts as Failed.
            if (response.isSuccessful && responseBody != null) {
                FetchKeyResult.Success(responseBody)
            } else {
                FetchKeyResult.Failed
            }
        } catch (e: IOException) {
            FetchKeyResult.NetworkError
        } catch (e: CancellationException) {
            // Keeps coroutine cancellation propagating instead of turning it into an Error result.
            throw e
        } catch (e: Exception) {
            FetchKeyResult.Error(e)
        }
    }
}
