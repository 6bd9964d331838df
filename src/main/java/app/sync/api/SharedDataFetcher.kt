/*
 * Fetches the user's shared bulk data through an authenticated REST client and turns the outcome
 * into a BulkFetchResult. fetchBulkData makes the request on the network dispatcher. A successful
 * response that has a body becomes Success, and any other response goes through ApiErrorMapper
 * into errorToResult. Only forbidden and error-code responses are read for a server message, which
 * is decoded with the JSON configuration from ServiceLocator.
 */
package app.sync.api

import app.di.ServiceLocator
import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class SharedDataFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun fetchBulkData(): BulkFetchResult {
        val restInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return BulkFetchResult.UnknownError
        return try {
            val response = withContext(networkDispatcher) {
                restInterface.requestUserSharedDataForDeactivate()
            }
            val body = response.body()
            // A 2xx response with a null body is not treated as success; it is mapped like a
            // failed status.
            if (response.isSuccessful && body != null) {
                BulkFetchResult.Success(body)
            } else {
                errorToResult(ApiErrorMapper.map(response))
            }
        } catch (e: IOException) {
            // IOException is matched first, so transport failures become NetworkError while any
            // other exception becomes Error.
            BulkFetchResult.NetworkError
        } catch (e: Exception) {
            BulkFetchResult.Error(e)
        }
    }

    private fun errorToResult(apiError: ApiError): BulkFetchResult = when (apiError) {
        is ForbiddenResponse,
        is ErrorCodeResponse -> {
            // The error body may carry a server-provided message
            val errorResponse = try {
                // A missing or unparseable body makes decoding throw. kotlinx.serialization's
                // SerializationException extends IllegalArgumentException, so the catch below
                // turns this into null.
                ServiceLocator.instance.jsonConfig.decodeFromString(
                    CommonApiErrorResponse.serializer(),
                    apiError.errorBody()?.string() ?: ""
                )
            } catch (e: IllegalArgumentException) {
                null
            }
            val message = errorResponse?.errorMessage
            // Only a decoded body with a non-null errorMessage yields Failed; every other case
            // falls back to UnknownError.
            if (message != null) BulkFetchResult.Failed(message) else BulkFetchResult.UnknownError
        }
        is BadRequestErrorResponse,
        is BodyErrorResponse,
        is ApiErrorWithRetry,
        is NoContentResponse -> BulkFetchResult.UnknownError
    }

    sealed class BulkFetchResult {
        data class Success(val bulkData: BulkModelFullData) : BulkFetchResult()
        data class Failed(val message: String) : BulkFetchResult()
        data object UnknownError : BulkFetchResult()
        data object NetworkError : BulkFetchResult()
        data class Error(val exception: Exception) : BulkFetchResult()
    }
}
