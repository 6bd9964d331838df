/*
 * Fetches connection history for a start–end range and turns the HTTP outcome into a
 * HistoryResult. The call runs on networkDispatcher. A successful response with a body becomes
 * Success. Any other response goes through ApiErrorMapper and then toHistoryResult, which picks a
 * case by error subtype and reads the JSON error body through ServiceLocator.jsonConfig where a
 * message is needed. Transport failures become NetworkError for IOException and Error for other
 * exceptions, while cancellation is rethrown.
 */
package app.sync3

import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.HistoryConnectionsResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import java.io.IOException

class HistoryConnectionsRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class HistoryResult {
        data class Success(val code: Int, val historyData: HistoryConnectionsResponse) : HistoryResult()
        data class Failed(val code: Int, val errorBody: String) : HistoryResult()
        data class Error(val exception: Exception) : HistoryResult()
        data class ThrottledError(val seconds: Int) : HistoryResult()
        data class UnauthenticatedError(val error: String) : HistoryResult()
        data object NetworkError : HistoryResult()
        data object UnexpectedError : HistoryResult()
        data object UnknownError : HistoryResult()
    }

    /**
     * The branches are checked in order, so a subtype matching more than one branch takes the
     * first that fits.
     */
    private fun ApiError.toHistoryResult(): HistoryResult =
        when (this) {
            is BadRequestErrorResponse -> {
                HistoryResult.Failed(code(), errorBody()?.string().orEmpty())
            }

            is ErrorCodeResponse -> {
                // An error body with a message becomes UnauthenticatedError carrying that message.
                // An unreadable body or a null message gives UnexpectedError.
                parseCommonError()?.errorMessage?.let {
                    HistoryResult.UnauthenticatedError(it)
                } ?: HistoryResult.UnexpectedError
            }

            is ForbiddenResponse -> {
                // Unlike the branch above, a missing message still gives Failed with the status
                // code and a fixed fallback text.
                parseCommonError()?.errorMessage?.let {
                    HistoryResult.Failed(code(), it)
                } ?: HistoryResult.Failed(code(), "Something went wrong. Please try again later.")
            }

            is ApiErrorWithRetry -> {
                // A retry-after value wins over any message, so retryAfter 30 gives
                // ThrottledError(30). Without one, a non-blank message gives Failed, and a blank
                // or null message gives UnexpectedError.
                retryAfter()?.let {
                    HistoryResult.ThrottledError(it)
                } ?: message().let { message ->
                    if (!message.isNullOrBlank()) {
                        HistoryResult.Failed(code(), message)
                    } else {
                        HistoryResult.UnexpectedError
                    }
                }
            }

            else -> HistoryResult.Failed(code(), "Unexpected error code: ${code()}")
        }

    /**
     * Decode failures are reported as IllegalArgumentException, which kotlinx.serialization's
     * SerializationException extends. They turn into null so that callers can choose a fallback
     * result.
     */
    private fun ApiError.parseCommonError(): CommonApiErrorResponse? {
        return try {
            val jc = ServiceLocator.jsonConfig
            val body = errorBody()?.string().orEmpty()
            jc.decodeFromString<CommonApiErrorResponse>(body)
        } catch (ex: IllegalArgumentException) {
            null
        }
    }

    suspend fun fetchHistoryConnections(
        start: Long,
        end: Long,
    ): HistoryResult {
        // With no authenticated client, UnknownError is returned without a request.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return HistoryResult.UnknownError

        val response = try {
            withContext(networkDispatcher) {
                sri.requestHistoryConnections(start, end)
            }
        } catch (e: IOException) {
            return HistoryResult.NetworkError
        } catch (e: CancellationException) {
            // Rethrown so that the Exception catch below does not turn cancellation into an Error
            // result.
            throw e
        } catch (e: Exception) {
            return HistoryResult.Error(e)
        }

        return try {
            val body = response.body()
            // A successful status with a null body is not treated as success and goes through the
            // error mapper.
            if (response.isSuccessful && body != null) {
                HistoryResult.Success(response.code(), body)
            } else {
                ApiErrorMapper.map(response).toHistoryResult()
            }
        } catch (e: IOException) {
            HistoryResult.NetworkError
        } catch (e: Exception) {
            HistoryResult.Error(e)
        }
    }

    companion object
}
