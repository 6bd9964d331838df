/*
 * Loads the current account's active devices in one authenticated request, run on
 * ServiceLocator.networkDispatcher, and reports the outcome as a UserActiveDevicesResult. Errors
 * are kept apart by cause. A transport IOException becomes NetworkError, any other exception
 * becomes Error, throttling carries its retry delay, and a server message becomes Failed.
 * mapDevicesError turns each ApiError from ApiErrorMapper into one of these and returns
 * UnknownError when no message or delay is available.
 */
package app.sync3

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
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import app.di.ServiceLocator

/**
 * Fetches the active devices of the current account.
 */
class UserActiveDevicesRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
) {

    sealed class UserActiveDevicesResult {
        data class Error(val exception: Exception) : UserActiveDevicesResult()
        data class Failed(val message: String) : UserActiveDevicesResult()
        data object NetworkError : UserActiveDevicesResult()
        data class Success(val userActiveDevices: List<*>) : UserActiveDevicesResult()
        data class ThrottlingError(val seconds: Int) : UserActiveDevicesResult()
        data object UnknownError : UserActiveDevicesResult()
    }

    /**
     * Uses the errorResponse that BadRequestErrorResponse already holds, but decodes the raw body
     * for ErrorCodeResponse itself. A null message or null retryAfter becomes UnknownError, never
     * an empty Failed or a made-up ThrottlingError.
     */
    private fun mapDevicesError(e: ApiError): UserActiveDevicesResult = when (e) {
        is BadRequestErrorResponse -> e.errorResponse?.errorMessage?.let { UserActiveDevicesResult.Failed(it) }
            ?: UserActiveDevicesResult.UnknownError
        is ApiErrorWithRetry -> e.retryAfter()?.let { UserActiveDevicesResult.ThrottlingError(it) }
            ?: UserActiveDevicesResult.UnknownError
        is ErrorCodeResponse -> {
            // Only parse failures are swallowed; reading the body may still throw IOException.
            val response = try {
                ServiceLocator.jsonConfig.decodeFromString(
                    CommonApiErrorResponse.serializer(),
                    e.errorBody()?.string().orEmpty(),
                )
            } catch (parseError: IllegalArgumentException) {
                null
            }
            response?.errorMessage?.let { UserActiveDevicesResult.Failed(it) } ?: UserActiveDevicesResult.UnknownError
        }
        is ForbiddenResponse,
        is BodyErrorResponse,
        is NoContentResponse,
        -> UserActiveDevicesResult.UnknownError
    }

    suspend fun fetchUserActiveDevices(): UserActiveDevicesResult {
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return UserActiveDevicesResult.UnknownError
        return try {
            val response = withContext(ServiceLocator.networkDispatcher) {
                restApiClient.obtainUserActiveDevices()
            }

            val body = response.body()

            when {
                // A successful response with a null body also goes through ApiErrorMapper instead
                // of becoming an empty Success.
                !response.isSuccessful || body == null ->
                    mapDevicesError(ApiErrorMapper.map(response))

                else -> {
                    UserActiveDevicesResult.Success(body)
                }
            }
        } catch (e: IOException) {
            // This catch also receives an IOException thrown while mapDevicesError reads an error
            // body, because that mapping runs inside this try.
            UserActiveDevicesResult.NetworkError
        } catch (e: CancellationException) {
            // Rethrown before the Exception catch so that cancellation is never reported as Error.
            throw e
        } catch (e: Exception) {
            UserActiveDevicesResult.Error(e)
        }
    }
}
