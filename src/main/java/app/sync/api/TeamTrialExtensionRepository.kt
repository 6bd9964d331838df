/*
 * Asks the sync API to extend a team's trial and turns the reply into a Result. A successful reply
 * copies validUntil and extendedTimes into Success. Any other response is first classified by
 * ApiErrorMapper.map, and mapError then narrows that ApiError to a Result depending on which kinds
 * of error carry a readable message. Exceptions are handled separately: an IOException becomes
 * NetworkError and any other Exception becomes Error.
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
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.withContext
import java.io.IOException

class TeamTrialExtensionRepository(private val restApiClientFactory: SyncRestApiClientFactory) {

    sealed class Result {
        data class Success(val validUntil: String, val extendedTimes: Int) : Result()
        data object NetworkError : Result()
        data object NotAllowed : Result()
        data class Failed(val message: String) : Result()
        data class Error(val exception: Exception) : Result()
        data object UnknownError : Result()
    }

    /**
     * Returns UnknownError when createAuthenticatedRestApiClient yields null, since no request is
     * made in that case.
     */
    suspend fun requestTrialExtension(): TeamTrialExtensionRepository.Result {
        return restApiClientFactory.createAuthenticatedRestApiClient()
            ?.runCatching {
                // The request runs in the context of the ServiceLocator's ioExecutor. The response
                // it returns is then inspected back on the caller's context.
                val response = withContext(ServiceLocator.instance.ioExecutor) {
                    requestTeamTrialExtension()
                }
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    TeamTrialExtensionRepository.Result.Success(
                        validUntil = body.validUntil,
                        extendedTimes = body.extendedTimes
                    )
                } else {
                    // This covers both non-success statuses and a success whose body is null.
                    mapError(ApiErrorMapper.map(response))
                }
            }?.getOrElse { exception ->
                when (exception) {
                    is IOException -> TeamTrialExtensionRepository.Result.NetworkError
                    is Exception -> TeamTrialExtensionRepository.Result.Error(exception)
                    // Only exceptions are mapped; errors keep propagating
                    else -> throw exception
                }
            } ?: TeamTrialExtensionRepository.Result.UnknownError
    }

    /**
     * The when must be exhaustive over ApiError because it is used as an expression. Every branch
     * falls back to UnknownError when there is no usable message.
     */
    private fun mapError(apiError: ApiError): TeamTrialExtensionRepository.Result {
        return when (apiError) {
            is BadRequestErrorResponse -> {
                // Only the presence of a message matters here. Its text is dropped, and the result
                // is NotAllowed.
                if (apiError.errorResponse?.errorMessage != null) {
                    TeamTrialExtensionRepository.Result.NotAllowed
                } else {
                    TeamTrialExtensionRepository.Result.UnknownError
                }
            }

            is ApiErrorWithRetry -> {
                // The message from an error that allows a retry is passed through unchanged as the
                // Failed text.
                val errorMessage: String? = apiError.message()
                if (errorMessage != null) {
                    TeamTrialExtensionRepository.Result.Failed(errorMessage)
                } else {
                    TeamTrialExtensionRepository.Result.UnknownError
                }
            }

            is ForbiddenResponse, is ErrorCodeResponse -> {
                // The error body is parsed with the shared JSON config. Decoding failures surface
                // as IllegalArgumentException, which kotlinx.serialization's
                // SerializationException extends, and are treated as having no message.
                val commonErrorMessage = try {
                    ServiceLocator.instance.jsonConfig.decodeFromString(
                        deserializer = CommonApiErrorResponse.serializer(),
                        string = apiError.errorBody()?.string().orEmpty()
                    )
                } catch (e: IllegalArgumentException) {
                    null
                }

                // A parsed body that has an errorMessage gives Failed with that server text;
                // otherwise the result is UnknownError.
                val detailMessage = commonErrorMessage?.errorMessage
                if (detailMessage != null) {
                    TeamTrialExtensionRepository.Result.Failed(detailMessage)
                } else {
                    TeamTrialExtensionRepository.Result.UnknownError
                }
            }

            is NoContentResponse, is BodyErrorResponse -> {
                // These error kinds carry nothing this method reads, so they always map to
                // UnknownError.
                TeamTrialExtensionRepository.Result.UnknownError
            }
        }
    }
}
