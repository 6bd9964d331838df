/*
 * Sends a change-password request through an authenticated REST client and turns the response into
 * a ChangePasswordResult. The call runs on the injected network dispatcher, and a missing client,
 * a throttle without a wait time and other API errors each map to their own case.
 */
package app.sync

import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.synchronization.api.models.ChangePasswordResponse
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ChangePasswordRepository (
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * A null client from the factory returns UnexpectedError at once, so no request is sent.
     */
    suspend fun changePassword(model: ChangePasswordModel): ChangePasswordResult = when (val sri = restApiClientFactory.createAuthenticatedRestApiClient()) {
        null -> ChangePasswordResult.UnexpectedError
        else -> {
            val response = withContext(networkDispatcher) { sri.postUserChangePassword(model) }
            val body = response.body()
            // Success needs both a 2xx status and a non-null body; a 2xx response with no body
            // goes through error mapping.
            if (response.isSuccessful && body != null) {
                ChangePasswordResult.Success(body)
            } else {
                val error = ApiErrorMapper.map(response)
                if (error is ApiErrorWithRetry) {
                    // Throttled responses carry the number of seconds to wait before retrying
                    val sec = error.retryAfter()
                    // A retry error with no wait time becomes UnexpectedError instead of
                    // ThrottlingError.
                    sec?.let { ChangePasswordResult.ThrottlingError(sec) }
                        ?: ChangePasswordResult.UnexpectedError
                } else {
                    // Other errors keep the HTTP code and the raw error body text, which may be
                    // null.
                    ChangePasswordResult.Failed(error.code(), error.errorBody()?.string())
                }
            }
        }
    }

    sealed class ChangePasswordResult {
        data class ThrottlingError(val seconds: Int) : ChangePasswordResult()
        data class Success(val result: ChangePasswordResponse): ChangePasswordResult()
        data object UnexpectedError : ChangePasswordResult()
        data class Failed(val responseCode: Int, val errorBody: String?) : ChangePasswordResult()
    }
}
