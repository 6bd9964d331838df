/*
 * Fetches the bulk account through an authenticated REST client on the network dispatcher and
 * turns the outcome into a SyncResult instead of throwing, except that cancellation is rethrown.
 * fetchBulkAccount makes the request and wraps a successful response with a body in Success. Any
 * other response goes through ApiErrorMapper, then mapSyncError, then mapHttpError. Only status
 * 490 reaches parseOutdatedError, which reads the error body as JSON to get a message. No state is
 * kept between calls beyond the injected factory, dispatcher and Json converter.
 */
package app.sync

import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import java.io.IOException

class BulkAccountRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Json
) {

    suspend fun fetchBulkAccount(): SyncResult {
        // A null client ends the call with UnexpectedError before any request is made.
        val restClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return SyncResult.UnexpectedError
        return try {
            val response =
                withContext(networkDispatcher) { restClient.requestBulkAccount() }
            val responseBody = response.body()
            // A successful status with a null body is not counted as success; it is routed through
            // the error mapper like a failed response.
            if (response.isSuccessful && responseBody != null) {
                SyncResult.Success(responseBody)
            } else {
                mapSyncError(ApiErrorMapper.map(response))
            }
        } catch (e: IOException) {
            SyncResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SyncResult.Error(e)
        }
    }

    private fun mapSyncError(error: ApiError): SyncResult {
        // ErrorCodeResponse maps to Unauthorized whatever its code; every other listed subtype is
        // routed by its HTTP status code.
        return when (error) {
            is ErrorCodeResponse -> SyncResult.Unauthorized
            is BadRequestErrorResponse,
            is BodyErrorResponse,
            is ForbiddenResponse,
            is NoContentResponse,
            is ApiErrorWithRetry -> mapHttpError(error.code(), error.errorBody())
        }
    }

    private fun mapHttpError(code: Int, errorBody: ResponseBody?): SyncResult {
        // Only 490 gets special handling, so a 404 or a 500 ends as UnexpectedError.
        return when(code) {
            APPLICATION_OUTDATED -> {
              parseOutdatedError(errorBody)
            }
            else -> {
                SyncResult.UnexpectedError
            }
        }
    }

    private fun parseOutdatedError(errorBody: ResponseBody?): SyncResult {
        val minimalError = try {
           // string() consumes the body, so it can be read only once. Malformed JSON raises
           // SerializationException, which is an IllegalArgumentException and is caught below.
           val errorStr = errorBody?.string() ?: ""
            jsonConverter.decodeFromString<MinimalVersionErrorModel>(errorStr)
        } catch (e: IllegalArgumentException) {
            null
        }
        // Only the first entry of the error list is used; a failed decode or a missing or empty
        // list falls back to the default text.
        val message = minimalError?.error?.firstOrNull()
        return SyncResult.AppOutdatedError(message ?: "Application is outdated.")
    }

    /**
     * Every outcome of fetchBulkAccount is one of these cases, so callers handle results with an
     * exhaustive when.
     */
    sealed class SyncResult {

        data class Success(val bulkAccountResponse: BulkAccountResponse) : SyncResult()

        data object NetworkError : SyncResult()

        data object Unauthorized : SyncResult()

        data class Error(val exception: Exception) : SyncResult()

        data class AppOutdatedError(val message: String): SyncResult()

        data object UnexpectedError: SyncResult ()
    }

    companion object {
        // HTTP status the server answers with when the client version is too old
        private const val APPLICATION_OUTDATED = 490
    }
}
