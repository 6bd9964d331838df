/*
 * Sends an invitation for an email and role over an authenticated REST client and turns every
 * outcome into an InviteResult. sendInvite makes the request on the injected network dispatcher. A
 * response that is not successful goes through ApiErrorMapper and then errorToResult, and thrown
 * exceptions become their own result cases.
 */
package app.sync.api

import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import requests.InviteRequestBody
import java.io.IOException

class InviteSender(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun sendInvite(email: String, role: String): InviteResult {
        // When the factory gives no authenticated client, the method returns Failed at once and
        // sends no request.
        val restInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return InviteResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                restInterface.sendInvite(InviteRequestBody(email, role))
            }
            // Success depends only on the status being 2xx; the response body is never read.
            if (response.isSuccessful) InviteResult.Success
            else errorToResult(ApiErrorMapper.map(response))
        } catch (e: IOException) {
            // IOException is caught before the general Exception, so transport failures become
            // NetworkError rather than Error.
            InviteResult.NetworkError
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working; without it the general catch below
            // would turn cancellation into Error.
            throw e
        } catch (e: Exception) {
            InviteResult.Error(e)
        }
    }

    /**
     * Only bad-request and retry errors carry text into Failed, and a retry error prefers its
     * message over the raw error body.
     */
    private fun errorToResult(apiError: ApiError): InviteResult = when (apiError) {
        is BadRequestErrorResponse -> InviteResult.Failed(apiError.errorBody()?.string() ?: "")
        is ApiErrorWithRetry -> InviteResult.Failed(apiError.message() ?: apiError.errorBody()?.string() ?: "")
        is ForbiddenResponse,
        is ErrorCodeResponse,
        is NoContentResponse,
        is BodyErrorResponse -> InviteResult.Failed("")
    }

    sealed class InviteResult {
        data object Success : InviteResult()
        data class Failed(val error: String) : InviteResult()
        data object NetworkError : InviteResult()
        data class Error(val exception: Exception) : InviteResult()
    }
}
