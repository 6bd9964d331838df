/*
 * Registers a phone number for two-factor authentication through an authenticated REST client and
 * maps every outcome to a RegisterResult. registerTwoFactor gets the client, sends the request on
 * the injected network dispatcher, and then either checks the caller-supplied secure token or
 * hands the mapped API error to parseErrorResponse. parseErrorResponse decodes the error body
 * through extractBodyResponse, using the shared JSON configuration from ServiceLocator. Thrown
 * exceptions become NetworkError or UnexpectedError, except cancellation, which is rethrown.
 */
package app.auth.twofa

import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.TwoFactorRegisterBadRequestResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory

import app.di.ServiceLocator

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy

import okhttp3.ResponseBody

import org.json.JSONException

import java.io.IOException

/**
 * Repository that encapsulates 2FA API interactions.
 */
class TwoFactorRepository2(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Outcomes of a register attempt: only bad request and error-code responses carry a server
     * message, and every other failure collapses to NetworkError or UnexpectedError.
     */
    sealed class RegisterResult {
        data class Success(val secureToken: String) : RegisterResult()
        data class BadRequestError(val error: String) : RegisterResult()
        data class UnauthenticatedError(val error: String) : RegisterResult()
        data object NetworkError : RegisterResult()
        data object UnexpectedError : RegisterResult()
    }

    // Suspend API used from coroutine contexts; only the request itself runs on the network dispatcher
    suspend fun registerTwoFactor(phoneNumber: String, secureToken: String): RegisterResult {
        // When the factory returns null, no request is sent and the result is UnexpectedError.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return RegisterResult.UnexpectedError

        try {
            val response = withContext(networkDispatcher) {
                val cellPhoneModel = CellPhoneModel(phoneNumber)
                restApiClient.register2faByAuthy(cellPhoneModel)
            }
            if (response.isSuccessful) {
                // Success carries nothing from the response body; the result depends only on the
                // token passed in.
                return secureTokenResult(secureToken)
            }
            return parseErrorResponse(ApiErrorMapper.fromResponse(response))
        } catch (ignored: JSONException) {
            return RegisterResult.UnexpectedError
        } catch (ignored: IOException) {
            return RegisterResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (ignored: Exception) {
            return RegisterResult.UnexpectedError
        }
    }

    /**
     * Only the first two branches can produce a message, and a missing or undecodable body in
     * either branch falls back to UnexpectedError.
     */
    private fun parseErrorResponse(error: ApiError): RegisterResult {
        return when (error) {
            is BadRequestErrorResponse -> {
                val errorsResponse = extractBodyResponse(error.errorBody(), TwoFactorRegisterBadRequestResponse.serializer())
                // Only the first entry is used: errors ["a", "b"] gives BadRequestError("a"),
                // while an empty list gives UnexpectedError.
                val errorMessage = errorsResponse?.errors?.firstOrNull()
                errorMessage?.let { RegisterResult.BadRequestError(it) } ?: RegisterResult.UnexpectedError
            }
            is ErrorCodeResponse -> {
                // An ErrorCodeResponse is reported as UnauthenticatedError, with its text taken
                // from the common error body's errorMessage.
                val errorsResponse = extractBodyResponse(error.errorBody(), CommonApiErrorResponse.serializer())
                val errorMessage = errorsResponse?.errorMessage
                errorMessage?.let { RegisterResult.UnauthenticatedError(it) } ?: RegisterResult.UnexpectedError
            }
            is ForbiddenResponse,
            is BodyErrorResponse,
            is ApiErrorWithRetry,
            is NoContentResponse -> RegisterResult.UnexpectedError
        }
    }

    /**
     * Reads the whole body as text and decodes it with the given serializer; a null body is
     * decoded as empty text, and a serialization failure, which surfaces as
     * IllegalArgumentException, yields null.
     */
    private fun <T> extractBodyResponse(body: ResponseBody?, serializer: DeserializationStrategy<T>): T? {
        return try {
            val jsonConfig = ServiceLocator.jsonConfig
            jsonConfig.decodeFromString(serializer, body?.string() ?: "")
        } catch (ignored: IllegalArgumentException) {
            null
        }
    }

    /**
     * An empty token turns an otherwise successful request into UnexpectedError.
     */
    private fun secureTokenResult(secureToken: String): RegisterResult {
        return if (secureToken.isNotEmpty()) RegisterResult.Success(secureToken) else RegisterResult.UnexpectedError
    }
}
