/*
 * Asks the server, through an authenticated REST client, to send an email confirmation, and turns
 * the HTTP reply into a ConfirmationResult.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class EmailConfirmationRequester(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun requestEmailConfirmation(): ConfirmationResult {
        // Without a client no request goes out and UnknownError is returned; a 2xx code such as
        // 200 gives Success(200), anything else, like 429, gives Failed(429).
        return restApiClientFactory.createAuthenticatedRestApiClient()?.let { sri ->
            val apiResponse = withContext(networkDispatcher) { sri.requestEmailConfirmation() }
            if (apiResponse.isSuccessful) ConfirmationResult.Success(apiResponse.code())
            else ConfirmationResult.Failed(apiResponse.code())
        } ?: ConfirmationResult.UnknownError
    }

    sealed class ConfirmationResult {
        data class Failed(val code: Int) : ConfirmationResult()
        data class Success(val code: Int) : ConfirmationResult()
        data object UnknownError : ConfirmationResult()
    }
}
