/*
 * Calls the authenticated sync API to deactivate a team trial and turns every outcome into a
 * DeactivateResult value instead of throwing. deactivateTeamTrial gets a client, posts the request
 * on networkDispatcher, and sends any failed or bodiless response through ApiErrorMapper and then
 * parseErrorResponse. Only forbidden and error-code responses can yield a server message; IO
 * failures, other exceptions and a missing client each map to their own result, while coroutine
 * cancellation is rethrown.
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
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DeactivateTeamTrialRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Closed set of outcomes, so a caller's when over DeactivateResult must handle success, server
     * message, unknown error, network error and unexpected exception.
     */
    sealed class DeactivateResult {
        data class SuccessResult(val bulkAccount: BulkAccountResponse) : DeactivateResult()
        data class FailedResult(val errorMessage: String) : DeactivateResult()
        data object UnknownErrorResult : DeactivateResult()
        data object NetworkErrorResult : DeactivateResult()
        data class ErrorResult(val exception: Exception) : DeactivateResult()
    }

    private fun parseErrorResponse(error: ApiError): DeactivateResult {
        return when (error) {
            is ForbiddenResponse, is ErrorCodeResponse -> {
                // Decoding failures from kotlinx serialization are IllegalArgumentException
                // subclasses, so a malformed or unparsable body becomes null here rather than
                // escaping.
                val commonApiErrorResponse = try {
                    ServiceLocator.instance.jsonConfig.decodeFromString<CommonApiErrorResponse>(
                        error.errorBody()?.string().orEmpty()
                    )
                } catch (e: IllegalArgumentException) {
                    null
                }
                // A body that parses but carries no errorMessage falls back to UnknownErrorResult.
                commonApiErrorResponse?.errorMessage?.let { errorMessage ->
                    DeactivateResult.FailedResult(errorMessage)
                } ?: DeactivateResult.UnknownErrorResult
            }
            is BadRequestErrorResponse, is BodyErrorResponse, is ApiErrorWithRetry,
            is NoContentResponse -> {
                // These error kinds carry no message this code reads, so they all collapse to the
                // generic unknown result.
                DeactivateResult.UnknownErrorResult
            }
        }
    }

    suspend fun deactivateTeamTrial(body: DeactivateTeamRequestBody): DeactivateResult {
        // Without an authenticated client no request is sent and the caller just sees an unknown
        // error.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return DeactivateResult.UnknownErrorResult

        return try {
            val response = withContext(networkDispatcher) { restApiClient.postDeactivateTeamTrial(body) }
            val responseBody = response.body()
            val bulkAccount = responseBody?.bulkAccount
            // Success needs both a successful status and a non-null bulkAccount, so a 200 response
            // missing bulkAccount is still routed through the error mapper.
            if (!response.isSuccessful || bulkAccount == null) {
                val error = ApiErrorMapper.map(response)
                parseErrorResponse(error = error)
            } else {
                DeactivateResult.SuccessResult(bulkAccount = bulkAccount)
            }
        } catch (e: IOException) {
            // Any IOException from the call, such as a dropped connection, is reported as a
            // network error.
            DeactivateResult.NetworkErrorResult
        } catch (e: CancellationException) {
            // Rethrown so cancelling the calling coroutine still cancels it; the generic Exception
            // catch below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            // Any other exception is wrapped and returned so the caller can inspect it.
            DeactivateResult.ErrorResult(exception = e)
        }
    }
}
