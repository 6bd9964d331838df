/*
 * Asks the server to extend a Pro trial and returns either the new validUntil value or a
 * classified failure. The request runs on ServiceLocator's ioExecutor. Success needs both a
 * successful status and a non-null body. Anything else is mapped by ApiErrorMapper and passed to
 * toResult, which pulls out a server message where one is available and wraps it in Failed. Thrown
 * exceptions become NetworkError for I/O failures and Error for everything else.
 */
package app.subscription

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
import app.di.ServiceLocator
import java.io.IOException
import kotlinx.coroutines.withContext
import app.subscription.ProTrialExtensionRepository.ProTrialExtensionResult.Error
import app.subscription.ProTrialExtensionRepository.ProTrialExtensionResult.Failed
import app.subscription.ProTrialExtensionRepository.ProTrialExtensionResult.NetworkError
import app.subscription.ProTrialExtensionRepository.ProTrialExtensionResult.NotAllowed
import app.subscription.ProTrialExtensionRepository.ProTrialExtensionResult.Success
import app.subscription.ProTrialExtensionRepository.ProTrialExtensionResult.UnknownError

class ProTrialExtensionRepository(
    private val restApiClientFactory: SyncRestApiClientFactory
) {

    sealed class ProTrialExtensionResult {
        data class Success(val validUntil: String) : ProTrialExtensionResult()

        data object NetworkError : ProTrialExtensionResult()
        data object UnknownError : ProTrialExtensionResult()
        data object NotAllowed : ProTrialExtensionResult()
        data class Failed(val message: String) : ProTrialExtensionResult()
        data class Error(val exception: Exception) : ProTrialExtensionResult()
    }

    suspend fun requestProTrialExtension(): ProTrialExtensionResult {
        // With no authenticated client there is nothing to call, so the method returns
        // UnknownError at once.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return UnknownError
        return try {
            val response = withContext(ServiceLocator.instance.ioExecutor) {
                sri.requestProTrialExtension()
            }
            val responseBody = response.body()
            // A successful status with a null body is not treated as Success. It goes through the
            // same error mapping as a failed status.
            if (response.isSuccessful && responseBody != null) {
                Success(responseBody.validUntil)
            } else {
                toResult(ApiErrorMapper.map(response))
            }
        } catch (e: IOException) {
            NetworkError
        } catch (e: Exception) {
            Error(e)
        }
    }

    /**
     * This when has no else branch, so it must cover every ApiError subtype. Forbidden becomes
     * NotAllowed, and the message-bearing cases become Failed when a message exists.
     */
    private fun toResult(error: ApiError): ProTrialExtensionResult = when (error) {
        is ForbiddenResponse -> NotAllowed
        is BadRequestErrorResponse -> error.errorResponse?.errorMessage?.let(::Failed) ?: UnknownError
        is ApiErrorWithRetry -> error.message()?.let(::Failed) ?: UnknownError
        is ErrorCodeResponse -> {
            // The error body may carry a JSON error message; unparsable bodies fall back to an unknown error
            val responseBody = try {
                val jsonConfig = ServiceLocator.jsonConfig
                val body = error.errorBody()?.string() ?: ""
                jsonConfig.decodeFromString<CommonApiErrorResponse>(body)
            } catch (e: IllegalArgumentException) {
                null
            }
            responseBody?.errorMessage?.let(::Failed) ?: UnknownError
        }

        is BodyErrorResponse,
        is NoContentResponse -> UnknownError
    }
}
