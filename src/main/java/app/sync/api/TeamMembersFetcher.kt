/*
 * Collects the whole team member list by paging through an authenticated REST client and reports
 * the outcome as the sealed Result. fetchTeamMembers asks for pages of 100, passing the count
 * collected so far as the first argument, and appends each page until one comes back with fewer
 * than 100 entries. The merged list is then wrapped in a new ListTeamMembersResponse. A failed
 * page or a null body ends the fetch through ApiErrorMapper and mapError and drops the pages
 * already read. IOException becomes NetworkError, cancellation is rethrown and other exceptions
 * become Error.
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
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListTeamMembersResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMember
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import java.io.IOException
import kotlinx.coroutines.withContext

/**
 * Fetches the team members list.
 */
class TeamMembersFetcher(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {
    sealed class Result {
        /**
         * Success holds every member from all pages, not a single page.
         */
        data class Success(val inviteResponse: ListTeamMembersResponse) : Result()
        data class Failed(val error: String) : Result()
        data class Error(val exception: Exception) : Result()
        data object NetworkError : Result()
    }

    companion object {}

    suspend fun fetchTeamMembers(): Result {
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.Failed("")
        try {
            // Each page is added by building a new list, so members.size always equals the number
            // of entries received so far.
            var members = emptyList<TeamMember>()
            // Pages of 100 are fetched until one comes back short.
            while (true) {
                val response = withContext(networkDispatcher) {
                    // For 250 members the calls are made with 0, 100 and 200, and the third page
                    // of 50 ends the loop.
                    restApiClient.listTeamMembers(members.size, 100)
                }
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    // An error on any page, even after earlier pages succeeded, returns only the
                    // mapped error.
                    return mapError(ApiErrorMapper.fromResponse(response))
                }
                members = members + body.objects
                // For exactly 200 members a third call is made with 200, and its empty page ends
                // the loop.
                if (body.objects.size < 100) {
                    return Result.Success(ListTeamMembersResponse(members))
                }
            }
        } catch (e: IOException) {
            return Result.NetworkError
        } catch (e: CancellationException) {
            // Placed before the generic catch so that cancelling the caller stops the paging loop
            // rather than becoming Error.
            throw e
        } catch (e: Exception) {
            return Result.Error(e)
        }
    }

    private fun mapError(apiError: ApiError): Result {
        // Unlike the invites fetcher, BadRequest here passes the raw error body text through
        // instead of a parsed message.
        return when (apiError) {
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
            is BadRequestErrorResponse, is BodyErrorResponse,
            is ApiErrorWithRetry, is NoContentResponse ->
                Result.Failed(apiError.errorBody()?.string() ?: "")
        }
    }
}
