/*
 * Requests TOTP two-factor registration from the sync API and turns every outcome into a
 * RegisterResult. registerTotp gets an authenticated client and runs the call on the network
 * dispatcher. A successful body then goes through toResult, and a failed response goes through
 * ApiErrorMapper and parseError. Thrown exceptions are mapped to results as well, except
 * cancellation, which is rethrown.
 */
package twofactor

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
import com.server.auditor.ssh.client.synchronization.api.models.RegisterTOTPResponse
import com.server.auditor.ssh.client.synchronization.api.models.TwoFactorRegisterBadRequestResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import org.json.JSONException

import java.io.IOException

/**
 * Holds no mutable state; each registerTotp call asks the factory for a fresh authenticated
 * client.
 */
class TwoFactorRegistrar(private val restApiClientFactory: SyncRestApiClientFactory, private val networkDispatcher: CoroutineDispatcher) {

   /**
    * Only bad-request and error-code responses carry a message back to the caller; every other
    * error kind becomes UnexpectedError.
    */
   private fun parseError(e: ApiError): RegisterResult {
        return when (e) {
            is BadRequestErrorResponse -> {
                val response = try {
                    // A decode failure is caught as IllegalArgumentException and ends in
                    // UnexpectedError.
                    ServiceLocator.jsonConfig.decodeFromString(TwoFactorRegisterBadRequestResponse.Companion.serializer(), e.errorBody()?.string() ?: "")
                } catch (ex: IllegalArgumentException){
                    null
                }
                // Only the first listed error is kept; a null or empty list gives UnexpectedError.
                response?.errors?.firstOrNull()?.let { RegisterResult.BadRequestError(it) } ?: RegisterResult.UnexpectedError
            }
            is BodyErrorResponse -> RegisterResult.UnexpectedError
            is ErrorCodeResponse -> {
                val response = try {
                    ServiceLocator.jsonConfig.decodeFromString(CommonApiErrorResponse.Companion.serializer(),  e.errorBody()?.string() ?: "")
                } catch (ex: IllegalArgumentException){
                    null
                }
                // An error-code response is reported as UnauthenticatedError only when its body
                // decodes with an errorMessage.
                response?.errorMessage?.let { RegisterResult.UnauthenticatedError(it) } ?: RegisterResult.UnexpectedError
            }
            is ForbiddenResponse -> RegisterResult.UnexpectedError
            is ApiErrorWithRetry -> RegisterResult.UnexpectedError
            is NoContentResponse -> RegisterResult.UnexpectedError
        }
    }

    private fun toResult(body: RegisterTOTPResponse?): RegisterResult {
        // A null body gives UnexpectedError even though the response succeeded; the account field
        // becomes Success.email.
        return body?.run { RegisterResult.Success(secret, issuer, account)  } ?: RegisterResult.UnexpectedError
    }

    suspend fun registerTotp(): RegisterResult {
        // When the factory returns null, no request is sent.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return RegisterResult.UnexpectedError
        return try {
            // Only the call itself runs on networkDispatcher; mapping the response happens on the
            // caller's context.
            withContext(networkDispatcher) { sri.register2faByTOTP() }.run {
                if (isSuccessful()) {
                    toResult(body())
                } else {
                    parseError(ApiErrorMapper.fromResponse(this))
                }
            }
        } catch (ex: JSONException) {
            RegisterResult.UnexpectedError
        } catch (ex: IOException) {
            // Only an IOException is reported as NetworkError, so the caller can tell connectivity
            // problems from other failures.
            RegisterResult.NetworkError
        } catch (ex: CancellationException) {
            // Rethrown so that the catch-all Exception branch below does not swallow coroutine
            // cancellation; this branch must stay ahead of that one.
            throw ex
        } catch (ex: Exception) {
            RegisterResult.UnexpectedError
        }
    }

    sealed class RegisterResult {
        data class Success(val secureToken: String, val issuer: String, val email: String) :
            RegisterResult()

        data object NetworkError : RegisterResult()
        data class BadRequestError(val error: String) : RegisterResult()
        data class UnauthenticatedError(val error: String) : RegisterResult()
        data object UnexpectedError : RegisterResult()
    }
}
