/*
 * Runs the two bulk sync requests, fetching changes since a marker and posting a full bulk model,
 * on an authenticated REST client built fresh for each call. Only the request itself is switched
 * onto the network dispatcher. Success needs both a successful status and a non-null body, and
 * anything else becomes Failed with the status code and the raw error body text. UnknownError
 * means only that no authenticated client could be created, and exceptions from the request itself
 * are not caught here.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class BulkSyncClient constructor(
        private val restApiClientFactory: SyncRestApiClientFactory,
        private val networkDispatcher: @JvmSuppressWildcards CoroutineDispatcher
) {

    /**
     * Callers branch on these three outcomes, and only Success carries a parsed model.
     */
    sealed class BulkSyncResult {
        data class Success(val code: Int, val bulkModel: BulkModelFullData) : BulkSyncResult()
        data class Failed(val code: Int, val errorBody: String?) : BulkSyncResult()
        data object UnknownError : BulkSyncResult()
    }

    suspend fun fetchDataLastSynced(since: String): BulkSyncResult {
        val restApiClient: SyncRestInterface =
                restApiClientFactory.createAuthenticatedRestApiClient() ?: return BulkSyncResult.UnknownError

        val response = withContext(networkDispatcher) {
            restApiClient.requestDataLastSynced(since)
        }

        val bulkModel = response.body()

        // A successful status with a null body still becomes Failed; Retrofit's errorBody is null
        // for successful responses, so such a Failed has a null errorBody.
        return if (response.isSuccessful && bulkModel != null) {
            BulkSyncResult.Success(response.code(), bulkModel)
        } else {
            BulkSyncResult.Failed(response.code(), response.errorBody()?.string())
        }
    }

    suspend fun postBulkModel(bulkModel: BulkModel): BulkSyncResult {
        val restApiClient: SyncRestInterface =
                restApiClientFactory.createAuthenticatedRestApiClient() ?: return BulkSyncResult.UnknownError

        val response = withContext(networkDispatcher) {
            restApiClient.postFullBulk(bulkModel)
        }

        val responseBody = response.body()

        // The post reply is parsed as the same full-data type the fetch returns.
        return if (response.isSuccessful && responseBody != null) {
            BulkSyncResult.Success(response.code(), responseBody)
        } else {
            BulkSyncResult.Failed(response.code(), response.errorBody()?.string())
        }

    }
}
