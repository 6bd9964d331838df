/*
 * Asks the server, through an authenticated REST client, whether the signed-in account is a
 * student, and turns each outcome into a StudentCheckResult. A successful response with a body
 * yields Success. Otherwise ApiErrorMapper's classification picks a specific error case, and
 * thrown exceptions are split into network failures and everything else.
 */
package app.sync3

import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class StudentCheckUseCase(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {
    suspend fun checkStudent(): StudentCheckResult {
        // Without an authenticated client no request is sent and the result is UnknownError.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return StudentCheckResult.UnknownError
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestGitHubStudentCheck()
            }
            val body = response.body()
            // A successful status with an empty body is not treated as success and goes through
            // the error mapping instead.
            if (response.isSuccessful && body != null) {
                StudentCheckResult.Success(body.isStudent)
            } else {
                when (val error = ApiErrorMapper.map(response)) {
                    is ForbiddenResponse -> StudentCheckResult.NoPermissions
                    is ApiErrorWithRetry -> {
                        // Throttling is reported only when the error carries a retry-after value
                        // in seconds, and without one the result falls back to UnknownError.
                        val sec = error.retryAfter()
                        if (sec != null) StudentCheckResult.ThrottlingError(sec)
                        else StudentCheckResult.UnknownError
                    }
                    is ErrorCodeResponse -> StudentCheckResult.Unauthorized
                    is BodyErrorResponse -> StudentCheckResult.NotFoundError
                    is BadRequestErrorResponse,
                    is NoContentResponse -> StudentCheckResult.UnknownError
                }
            }
        } catch (e: IOException) {
            // IOException is caught before the general Exception handler, so network failures
            // surface as NetworkError rather than Error.
            StudentCheckResult.NetworkError
        } catch (e: Exception) {
            StudentCheckResult.Error(e)
        }
    }

    sealed class StudentCheckResult {
        data class Success(val isStudent: Boolean) : StudentCheckResult()
        data object NoPermissions : StudentCheckResult()
        data object Unauthorized : StudentCheckResult()
        data object NotFoundError : StudentCheckResult()
        data class ThrottlingError(val seconds: Int) : StudentCheckResult()
        data object NetworkError : StudentCheckResult()
        data object UnknownError : StudentCheckResult()
        data class Error(val exception: Exception) : StudentCheckResult()
    }
}
