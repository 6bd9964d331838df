/*
 * Fetches pending team invitations with a single request through an authenticated REST client and
 * turns each outcome into the sealed Result. fetchPendingInvites builds the client, runs the call
 * on networkDispatcher and returns Success when the response succeeded with a body. Other
 * responses pass through ApiErrorMapper, and mapError turns the mapped error into Failed with a
 * message. IOException becomes NetworkError, cancellation is rethrown and any other exception
 * becomes Error.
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
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListPendingInvitesResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import java.io.IOException
import kotlinx.coroutines.withContext

/**
 * Fetches the list of pending team invitations.
 */
class PendingInvitesFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {
    /**
     * Failed carries a server message that may be empty, Error wraps an unexpected exception, and
     * NetworkError stands for an IOException.
     */
    sealed class Result {
        data class Success(val inviteResponse: ListPendingInvitesResponse) : Result()
        data class Failed(val error: String) : Result()
        data class Error(val exception: Exception) : Result()
        data object NetworkError : Result()
    }

    companion object {}

    suspend fun fetchPendingInvites(): Result {
        // With no client, Failed with an empty message is returned before any request is made.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                // Only this one call is made with the arguments 100 and 0, and no further pages
                // are requested.
                restApiClient.listPendingTeamInvitations(100, 0)
            }
            val body = response.body()
            // A successful status with a null body is still handled as an error and goes through
            // the mapper.
            if (response.isSuccessful && body != null) {
                Result.Success(body)
            } else {
                mapError(ApiErrorMapper.fromResponse(response))
            }
        } catch (e: IOException) {
            Result.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    private fun mapError(apiError: ApiError): Result {
        // BadRequest uses its already parsed message, Forbidden and ErrorCode parse the raw body
        // as JSON, and the rest pass the raw body text through.
        return when (apiError) {
            is BadRequestErrorResponse -> Result.Failed(apiError.errorResponse?.errorMessage ?: "")
            is ForbiddenResponse, is ErrorCodeResponse -> {
                val body = try {
                    val json = ServiceLocator.jsonConfig
                    val rawBody = apiError.errorBody()?.string().orEmpty()
                    json.decodeFromString(CommonApiErrorResponse.serializer(), rawBody)
                } catch (e: IllegalArgumentException) {
                    null
                }
                Result.Failed(body?.errorMessage ?: "")
            }
            is ApiErrorWithRetry, is NoContentResponse, is BodyErrorResponse ->
                Result.Failed(apiError.errorBody()?.string() ?: "")
        }
    }
}
