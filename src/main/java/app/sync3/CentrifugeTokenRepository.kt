/*
 * Fetches a Centrifuge token through an authenticated REST client and turns every outcome into a
 * TokenResult instead of throwing. fetchCentrifugeToken builds the client and runs the request on
 * the injected network dispatcher. It then either wraps the body as Success or passes the failed
 * response through ApiErrorMapper and mapErrorModel. Exceptions are caught and sorted by type,
 * except cancellation, which is rethrown.
 */
package app.sync3

import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CentrifugeToken
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException

class CentrifugeTokenRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class TokenResult {
        data object UnexpectedError : TokenResult()
        data object NetworkError : TokenResult()

        data class Success(
            val centrifugeToken: CentrifugeToken,
        ) : TokenResult()

        data object Unauthorized : TokenResult()
        data object NoPermissions : TokenResult()
    }

    /**
     * The when has no else branch yet is used as a value, so it must cover every ApiError subtype
     * and a new subtype will not compile until it is mapped here; only ForbiddenResponse and
     * ErrorCodeResponse get their own results.
     */
    private fun ApiError.mapErrorModel(): TokenResult = when (this) {
        is BadRequestErrorResponse,
        is NoContentResponse,
        is BodyErrorResponse,
        is ApiErrorWithRetry,
        -> TokenResult.UnexpectedError

        is ForbiddenResponse -> TokenResult.NoPermissions
        is ErrorCodeResponse -> TokenResult.Unauthorized
    }

    suspend fun fetchCentrifugeToken(): TokenResult {
        // If the factory returns no client, UnexpectedError is returned without any network call.
        val restInterface =
            restApiClientFactory.createAuthenticatedRestApiClient() ?: return TokenResult.UnexpectedError

        return try {
            val response = withContext(networkDispatcher) {
                restInterface.requestCentrifugoToken()
            }

            val body = response.body()
            // A successful status with a null body does not count as success; it goes to the error
            // mapper like a failed response.
            if (response.isSuccessful && body != null) {
                TokenResult.Success(body)
            } else {
                ApiErrorMapper.fromResponse(response).mapErrorModel()
            }
        } catch (e: JSONException) {
            TokenResult.UnexpectedError
        } catch (e: IOException) {
            TokenResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            TokenResult.UnexpectedError
        }
    }
}
