/*
 * Requests a Play Integrity nonce from the sync server through the factory's regular REST client
 * and turns the outcome into a PlayIntegrityNonceResult. Success, server-reported errors,
 * throttling, network failures and other exceptions raised after the client is created all become
 * result values. Only coroutine cancellation is rethrown. The request runs on the injected network
 * dispatcher, and the response is then inspected back on the caller's context.
 */
package app.sync3

import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class PlayIntegrityNonceRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Builds the result in one variable that every branch assigns. An exception from creating the
     * client is not caught here.
     */
    suspend fun fetchPlayIntegrityNonce(): PlayIntegrityNonceResult {
        var playIntegrityNonceResult: PlayIntegrityNonceResult

        val restApiClient = restApiClientFactory.createRegularRestApiClient()

        try {
            // withContext moves only the request call onto networkDispatcher and resumes on the
            // caller's context with the response.
            val rawResponse = withContext(networkDispatcher) {
                restApiClient.requestPlayIntegrityNonce()
            }

            // The inner try covers reading and decoding the error body. For example, an
            // IOException from errorBody().string() still becomes NetworkError.
            try {
                val playIntegrityNonce = rawResponse.body()

                // Success needs both a successful status and a non-null body. A successful status
                // with a null body falls through to the error mapper.
                playIntegrityNonceResult = if (rawResponse.isSuccessful && playIntegrityNonce != null) {
                    PlayIntegrityNonceResult.Success(playIntegrityNonce.nonce)
                } else {
                    when (val apiError = ApiErrorMapper.fromResponse(rawResponse)) {
                        is BadRequestErrorResponse -> {
                            val errorMessage = apiError.errorResponse?.errorMessage
                            if (errorMessage != null) {
                                PlayIntegrityNonceResult.Failed(errorMessage)
                            } else PlayIntegrityNonceResult.UnknownError
                        }
                        is ApiErrorWithRetry -> {
                            // A missing retry-after value gives UnknownError, so ThrottlingError
                            // is only built here with a non-null number of seconds.
                            val secondsForUnlock = apiError.retryAfter()
                            if (secondsForUnlock != null) {
                                PlayIntegrityNonceResult.ThrottlingError(secondsForUnlock)
                            } else PlayIntegrityNonceResult.UnknownError
                        }
                        is ErrorCodeResponse -> {
                            val badRequestResponse = try {
                                val jsonConverter: Json = ServiceLocator.jsonConfig
                                // A missing body becomes an empty string. Decoding it throws
                                // kotlinx SerializationException, which extends
                                // IllegalArgumentException, so the result ends as UnknownError.
                                val responseBodyAsString = apiError.errorBody()?.string() ?: ""
                                jsonConverter.decodeFromString<CommonApiErrorResponse>(responseBodyAsString)
                            } catch (jsonException: IllegalArgumentException) {
                                null
                            }

                            val errorMessage = badRequestResponse?.errorMessage
                            if (errorMessage != null) {
                                PlayIntegrityNonceResult.Failed(errorMessage)
                            } else PlayIntegrityNonceResult.UnknownError
                        }
                        is ForbiddenResponse,
                        is NoContentResponse,
                        is BodyErrorResponse -> {
                            PlayIntegrityNonceResult.UnknownError
                        }
                    }
                }
            } catch (exception: IOException) {
                playIntegrityNonceResult = PlayIntegrityNonceResult.NetworkError
            } catch (exception: Exception) {
                playIntegrityNonceResult = PlayIntegrityNonceResult.Error(exception)
            }
        } catch (exception: IOException) {
            playIntegrityNonceResult = PlayIntegrityNonceResult.NetworkError
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            playIntegrityNonceResult = PlayIntegrityNonceResult.Error(exception)
        }

        return playIntegrityNonceResult
    }

    /**
     * Failed carries a message supplied by the server. Error wraps an exception that is neither an
     * IOException nor a cancellation.
     */
    sealed class PlayIntegrityNonceResult {
        data object UnknownError : PlayIntegrityNonceResult()
        data object NetworkError : PlayIntegrityNonceResult()
        data class Error(val exception: Exception) : PlayIntegrityNonceResult()
        data class Failed(val message: String) : PlayIntegrityNonceResult()
        data class Success(val playIntegrityNonce: String) : PlayIntegrityNonceResult()
        data class ThrottlingError(val seconds: Int?) : PlayIntegrityNonceResult()
    }
}
