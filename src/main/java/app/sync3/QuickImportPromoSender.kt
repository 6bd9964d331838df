/*
 * Asks the server to send the Quick Import promo e-mail and turns the outcome into a Result. The
 * request runs on the service locator's IO executor. A non-success response is first classified by
 * ApiErrorMapper and then mapped by mapErrorResult, which chooses a Result for each error type. A
 * thrown IOException becomes NetworkError, cancellation propagates, and any other exception is
 * wrapped in Error.
 */
package app.sync3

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
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import retrofit2.Response
import java.io.IOException

/**
 * Requests the Quick Import promo e-mail through the authenticated sync API.
 */
class QuickImportPromoSender(
    private val restApiClientFactory: SyncRestApiClientFactory
) {

    sealed class Result {
        data object Success : Result()
        data object UnknownError : Result()
        data object NetworkError : Result()
        data class Failed(val message: String) : Result()
        data class ThrottlingError(val seconds: Int) : Result()
        data class Error(val exception: Exception) : Result()
    }

    suspend fun sendQuickImportPromoEmail(): Result {
        val restInterface: SyncRestInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return Result.UnknownError
        return try {
            val response: Response<*> = withContext(
                ServiceLocator.instance.ioExecutor
            ) { restInterface.sendQuickImportPromoEmail() }

            // Any success status counts; the response body is never read.
            if (response.isSuccessful) {
                Result.Success
            } else {
                mapErrorResult(ApiErrorMapper.fromResponse(response))
            }
        } catch (e: IOException) {
            Result.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    private fun mapErrorResult(e: ApiError): Result {
        // The when is an expression, so it only compiles while its branches cover every ApiError
        // subtype.
        return when (e) {
            is BadRequestErrorResponse -> {
                val body = e.errorResponse
                val message = body?.errorMessage
                // Failed carries the server's message; a missing body or message falls back to
                // UnknownError.
                if (message != null) Result.Failed(message) else Result.UnknownError
            }
            is ApiErrorWithRetry -> {
                // retryAfter gives the wait in seconds, so 30 yields ThrottlingError(30), while
                // null yields UnknownError.
                val seconds = e.retryAfter()
                if (seconds != null) Result.ThrottlingError(seconds) else Result.UnknownError
            }
            is ErrorCodeResponse -> {
                // An unparsable error body is treated as an unknown error
                val body: CommonApiErrorResponse? = try {
                    val converter = ServiceLocator.instance.jsonConfig
                    val src = e.errorBody()?.string() ?: ""
                    converter.decodeFromString<CommonApiErrorResponse>(src)
                } catch (ex: IllegalArgumentException) {
                    null
                }
                // The decoded errorMessage, not any numeric code, is what Failed carries.
                val code = body?.errorMessage
                if (code != null) Result.Failed(code) else Result.UnknownError
            }
            is ForbiddenResponse,
            is NoContentResponse,
            is BodyErrorResponse -> Result.UnknownError
        }
    }
}
