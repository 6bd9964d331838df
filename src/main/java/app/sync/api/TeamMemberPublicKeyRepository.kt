/*
 * Fetches a team's member public keys from the sync API and reduces the outcome to a Result. An
 * authenticated client is created first, and the request runs through it on networkDispatcher. The
 * HTTP response and any thrown exception are both turned into Result cases, so callers need not
 * handle Retrofit or I/O types themselves.
 */
package app.sync.api

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class TeamMemberPublicKeyRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class Result {
        data object Failed : Result()
        data object NetworkError : Result()
        data class Success(val teamMemberPublicKey: TeamMemberPublicKeyCollection) : Result()
        data class Error(val exception: Exception) : Result()
    }

    /**
     * Returns Failed when no authenticated client can be created, because the safe-call chain then
     * falls through to the elvis. An IOException becomes NetworkError, and any other Exception is
     * wrapped in Error.
     */
    suspend fun fetchTeamMemberPublicKeys(teamId: Int): Result {
        return restApiClientFactory.createAuthenticatedRestApiClient()
            ?.runCatching {
                val response = withContext(networkDispatcher) {
                    // execute() is a blocking call, so it is moved onto networkDispatcher to keep
                    // it off the caller's thread.
                    requestTeamMemberPublicKeyCollection(teamId).execute()
                }
                val body = response.body()
                // A successful status that has a null body still counts as Failed.
                if (response.isSuccessful && body != null) {
                    Result.Success(body)
                } else {
                    Result.Failed
                }
            }?.getOrElse { exception ->
                when (exception) {
                    is IOException -> Result.NetworkError
                    is Exception -> Result.Error(exception)
                    // Only exceptions are mapped; errors keep propagating
                    else -> throw exception
                }
            } ?: Result.Failed
    }

}
