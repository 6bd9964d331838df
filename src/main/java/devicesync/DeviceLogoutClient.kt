/*
 * Sends a request to log out one device by its id and turns every outcome into a LogoutResult.
 * logoutDevice builds an authenticated REST client and runs the call on the IO executor. A
 * successful response gives Success. Any other response goes through ApiErrorMapper and then
 * toLogoutResult, which picks a result from the kind of error. Thrown failures become NetworkError
 * or Error, while coroutine cancellation is passed on to the caller.
 */
package devicesync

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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import app.di.ServiceLocator
import java.io.IOException

class DeviceLogoutClient(
    private val restApiClientFactory: SyncRestApiClientFactory
) {
    /**
     * The when has no else branch, so as an expression it must cover every ApiError subtype; a new
     * subtype needs a branch here. Each branch prefers a detail supplied by the server and falls
     * back to UnknownError.
     */
    private fun toLogoutResult(e: ApiError): LogoutResult {
        return when (e) {
            is BadRequestErrorResponse ->
                e.errorResponse?.errorMessage?.let { message -> LogoutResult.Failed(message) }
                    ?: LogoutResult.UnknownError
            is ApiErrorWithRetry ->
                e.retryAfter()
                    ?.let { seconds -> LogoutResult.ThrottlingError(seconds) }
                    ?: e.message()?.takeIf { !it.isBlank() }
                        ?.let { message -> LogoutResult.Failed(message) }
                    ?: LogoutResult.UnknownError
            is ErrorCodeResponse -> {
                // A body that cannot be decoded raises IllegalArgumentException and gives null
                // here, so it ends as UnknownError. Other exceptions, such as an IOException while
                // reading the body, reach the catch clauses in logoutDevice.
                val errorMessage = try {
                    val jsonConverter = ServiceLocator.jsonConfig
                    jsonConverter.decodeFromString<CommonApiErrorResponse>(
                        e.errorBody()?.string() ?: ""
                    ).errorMessage
                } catch (ignored: IllegalArgumentException) {
                    null
                }
                errorMessage
                    ?.let { message -> LogoutResult.Failed(message) }
                    ?: LogoutResult.UnknownError
            }
            is BodyErrorResponse ->
                LogoutResult.NotFound
            is ForbiddenResponse,
            is NoContentResponse ->
                LogoutResult.UnknownError
        }
    }

    suspend fun logoutDevice(
        deviceId: Int
    ): LogoutResult {
        // With no authenticated client, no request is sent and the caller gets UnknownError at
        // once.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return LogoutResult.UnknownError
        return try {
            val response = withContext(ServiceLocator.ioExecutor) {
                sri.logoutSpecificDevice(deviceId)
            }
            when {
                response.isSuccessful -> LogoutResult.Success
                else -> toLogoutResult(ApiErrorMapper.map(response))
            }
        } catch (ex: IOException) {
            // Covers I/O failures both during the call itself and while toLogoutResult reads an
            // error body.
            LogoutResult.NetworkError
        } catch (ex: CancellationException) {
            // CancellationException is an Exception, so this clause must stay before the generic
            // catch; otherwise cancellation would be wrapped as Error instead of stopping the
            // coroutine.
            throw ex
        } catch (ex: Exception) {
            // Any other failure, including one thrown while mapping the error response, is
            // returned with its exception attached.
            LogoutResult.Error(ex)
        }
    }

    sealed class LogoutResult {
        data object Success : LogoutResult()
        data object NotFound : LogoutResult()
        data object UnknownError : LogoutResult()
        data object NetworkError : LogoutResult()
        data class ThrottlingError(val seconds: Int) : LogoutResult()
        data class Failed(val message: String) : LogoutResult()
        data class Error(val exception: Exception) : LogoutResult()
    }

    companion object
}
