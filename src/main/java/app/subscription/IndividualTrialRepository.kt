/*
 * Asks the server for an individual trial subscription through an authenticated REST client and
 * turns the outcome into one IndividualTrialResult. The request runs on the injected dispatcher. A
 * response with a non-successful status goes through ApiErrorMapper and then toResult. Thrown
 * exceptions are split into I/O failures and all others.
 */
package app.subscription

import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.subscription.IndividualTrialRepository.IndividualTrialResult.Error
import app.subscription.IndividualTrialRepository.IndividualTrialResult.NetworkError
import app.subscription.IndividualTrialRepository.IndividualTrialResult.RestrictedError
import app.subscription.IndividualTrialRepository.IndividualTrialResult.Success
import app.subscription.IndividualTrialRepository.IndividualTrialResult.UnknownError

class IndividualTrialRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class IndividualTrialResult {
        data object Success : IndividualTrialResult()

        data class Error(val exception: Exception) : IndividualTrialResult()

        data object NetworkError : IndividualTrialResult()
        data object UnknownError : IndividualTrialResult()
        data object RestrictedError : IndividualTrialResult()
    }

    suspend fun requestIndividualTrial(): IndividualTrialResult {
        // If the factory gives no authenticated client, the method returns UnknownError before any
        // network work starts.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return UnknownError
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestIndividualTrialSubscription()
            }
            // Only the HTTP status decides success here, and the response body is never read.
            if (response.isSuccessful) {
                Success
            } else {
                toResult(ApiErrorMapper.map(response))
            }
        } catch (e: IOException) {
            NetworkError
        } catch (e: Exception) {
            Error(e)
        }
    }

    /**
     * This when is an expression with no else branch, so it must cover every ApiError subtype.
     * Adding a subtype therefore forces a decision here. Only a forbidden response is told apart,
     * as RestrictedError, and every other mapped error collapses to UnknownError.
     */
    private fun toResult(error: ApiError): IndividualTrialResult = when (error) {
        is ForbiddenResponse -> RestrictedError
        is BadRequestErrorResponse,
        is ApiErrorWithRetry,
        is ErrorCodeResponse,
        is BodyErrorResponse,
        is NoContentResponse -> UnknownError
    }
}
