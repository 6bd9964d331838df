/*
 * Fetches the user's encrypted personal key set and folds every outcome into a FetchResult, so
 * callers only ever see an exception when the coroutine is cancelled. fetchEncryptedKeySet first
 * obtains an authenticated client, then runs the request on the injected dispatcher, and finally
 * checks both the status and the body.
 */
package app.sync3

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

/**
 * Fetches the user's encrypted personal key set through the authenticated sync API.
 *
 * Threading: the request runs on networkDispatcher.
 */
class EncryptedKeySetFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class FetchResult {
        data class Success(val keySet: EncryptedPersonalKeySet) : FetchResult()
        data object Failed : FetchResult()
        data object NetworkException : FetchResult()
    }

    suspend fun fetchEncryptedKeySet(): FetchResult {
        val restInterface: SyncRestInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return FetchResult.Failed

        return try {
            val response: Response<EncryptedPersonalKeySet> =
                withContext(networkDispatcher) {
                    restInterface.fetchMyEncryptedKeySet()
                }

            val body = response.body()
            // A successful status with a null body still counts as Failed, because Success needs a
            // key set.
            if (response.isSuccessful && body != null) {
                FetchResult.Success(body)
            } else {
                FetchResult.Failed
            }
        } catch (e: IOException) {
            FetchResult.NetworkException
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine actually stops instead of reporting
            // Failed; this catch must stay ahead of the Exception catch.
            throw e
        } catch (e: Exception) {
            FetchResult.Failed
        }
    }
}
