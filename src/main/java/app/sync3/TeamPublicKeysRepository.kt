/*
 * Fetches team public keys grouped by device through an authenticated REST client and maps the
 * outcome to a TeamPublicKeysResult instead of throwing. If the factory yields no client, the
 * method returns UnexpectedError without sending a request. Otherwise the call runs on the network
 * dispatcher, and the response is classified by status and error type. Only coroutine cancellation
 * escapes as an exception.
 */
package app.sync3

import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException

class TeamPublicKeysRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun fetchTeamPublicKeys(): TeamPublicKeysResult {
        var teamPublicKeysResult: TeamPublicKeysResult

        // The factory may return null. That case skips the request entirely.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()

        if (restApiClient != null) {
            try {
                val rawResponse = withContext(networkDispatcher) {
                    restApiClient.requestPublicKeys()
                }

                try {
                    val teamPublicKeysByDevices = rawResponse.body()
                    teamPublicKeysResult =
                        if (rawResponse.isSuccessful && teamPublicKeysByDevices != null) {
                            TeamPublicKeysResult.Success(teamPublicKeysByDevices)
                        } else {
                            // The error body is never read. Forbidden maps to NoPermissions, any
                            // ErrorCodeResponse is reported as Unauthorized, and every other error
                            // kind is UnexpectedError.
                            when (ApiErrorMapper.fromResponse(rawResponse)) {
                                is ForbiddenResponse -> TeamPublicKeysResult.NoPermissions
                                is ErrorCodeResponse -> TeamPublicKeysResult.Unauthorized
                                is BadRequestErrorResponse,
                                is ApiErrorWithRetry,
                                is BodyErrorResponse,
                                is NoContentResponse -> TeamPublicKeysResult.UnexpectedError
                            }
                        }
                } catch (jsonException: JSONException) {
                    teamPublicKeysResult = TeamPublicKeysResult.UnexpectedError
                } catch (networkException: IOException) {
                    teamPublicKeysResult = TeamPublicKeysResult.NetworkError
                } catch (unexpectedException: Exception) {
                    teamPublicKeysResult = TeamPublicKeysResult.UnexpectedError
                }
            } catch (jsonException: JSONException) {
                teamPublicKeysResult = TeamPublicKeysResult.UnexpectedError
            } catch (networkException: IOException) {
                teamPublicKeysResult = TeamPublicKeysResult.NetworkError
            } catch (e: CancellationException) {
                throw e
            } catch (unexpectedException: Exception) {
                teamPublicKeysResult = TeamPublicKeysResult.UnexpectedError
            }
        } else {
            teamPublicKeysResult = TeamPublicKeysResult.UnexpectedError
        }

        return teamPublicKeysResult
    }

    /**
     * Only Success carries data. The other cases let callers tell a permission, authorization or
     * network problem apart from anything else.
     */
    sealed class TeamPublicKeysResult {
        data object UnexpectedError : TeamPublicKeysResult()
        data object Unauthorized : TeamPublicKeysResult()
        data object NoPermissions : TeamPublicKeysResult()
        data object NetworkError : TeamPublicKeysResult()
        data class Success(val teamPublicKeysByDevices: TeamPublicKeysByDevices) : TeamPublicKeysResult()
    }
}
