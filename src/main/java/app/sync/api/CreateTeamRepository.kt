/*
 * Creates a team trial on the server through an authenticated REST client and maps the outcome to
 * a CreateTeamResult. The invite list and request are built, and the call is made, on the injected
 * network dispatcher; the response is then read back on the caller's context.
 */
package app.sync.api

import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class CreateTeamRepository(private val restApiClientFactory: SyncRestApiClientFactory,
                           private val networkDispatcher: CoroutineDispatcher) {

    suspend fun createTeam(teamName: String, invitedEmails: List<String>): CreateTeamResult {
        // Without an authenticated client no request is sent and the result is Failed.
        val restInterface = restApiClientFactory.createAuthenticatedRestApiClient() ?: return CreateTeamResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                val teamMemberInvites = invitedEmails.map { TeamMemberInvite(it) }
                val request = CreateTeamTrialRequest(teamName, teamMemberInvites)
                restInterface.postCreateTeamForTrial(request)
            }
            val body = response.body()
            // A 2xx status alone is not enough: a missing body is also reported as Failed.
            if (response.isSuccessful && body != null) {
                CreateTeamResult.Success(body)
            } else {
                CreateTeamResult.Failed("")
            }
        } catch (exc: IOException) {
            CreateTeamResult.NetworkError
        } catch (exc: Exception) {
            CreateTeamResult.Error(exc)
        }
    }

    sealed class CreateTeamResult {
        data class Success(val createTeamResponse: CreateATeamResponse): CreateTeamResult()
        data class Failed(val error: String): CreateTeamResult()
        data object NetworkError : CreateTeamResult()
        data class Error(val exception: Exception) : CreateTeamResult()
    }

}
