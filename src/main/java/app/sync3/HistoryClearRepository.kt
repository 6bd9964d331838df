/*
 * Asks the server to clear remote history through an authenticated client from the factory, and
 * reduces the outcome to one of three results. The request runs on the injected network
 * dispatcher. A missing client or a non-success status gives Failed, an IOException gives
 * NetworkException, and cancellation is rethrown.
 */
package app.sync3

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class HistoryClearRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class ClearHistoryResult {
        data object Success : ClearHistoryResult()
        data object Failed : ClearHistoryResult()
        data object NetworkException : ClearHistoryResult()
    }

    suspend fun clearHistory(): ClearHistoryResult {
        // With no authenticated client, Failed is returned before any request is made.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return ClearHistoryResult.Failed

        return try {
            val response = withContext(networkDispatcher) {
                sri.clearRemoteHistory()
            }
            try {
                if (response.isSuccessful) {
                    ClearHistoryResult.Success
                } else {
                    ClearHistoryResult.Failed
                }
            } catch (e: IOException) {
                ClearHistoryResult.NetworkException
            } catch (e: Exception) {
                ClearHistoryResult.Failed
            }
        } catch (e: IOException) {
            ClearHistoryResult.NetworkException
        } catch (e: CancellationException) {
            // Rethrown so that the general Exception catch below cannot swallow coroutine
            // cancellation.
            throw e
        } catch (e: Exception) {
            ClearHistoryResult.Failed
        }
    }
}
