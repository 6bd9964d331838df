/*
 * Turns one-time-password two-factor authentication on or off on the server and reduces every
 * outcome to an AuthResult. Each public call gets an authenticated client from the factory and
 * runs the request on the given dispatcher. It then either checks the token for success or passes
 * the failed Response to toAuthResult, which sorts the error with ApiErrorMapper and reads the
 * body by error kind. Thrown exceptions become network, unexpected or wrapped failures, but
 * cancellation is rethrown.
 */
package app.auth.twofa

import okhttp3.ResponseBody
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.Auth2faModel
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import app.di.ServiceLocator

class TwoFactorRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun disable2fa(code: String, token: String): AuthResult {
        // With no client from the factory, the call returns UnexpectedError without sending
        // anything.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return AuthResult.UnexpectedError
        return try {
            val response = withContext(networkDispatcher) {
                sri.disable2faOtp(Auth2faModel(token, code))
            }
            // An HTTP success still needs a non-empty token to count as Success; see toSuccess.
            if (response.isSuccessful) toSuccess(token) else response.toAuthResult()
        } catch (_: JSONException) {
            AuthResult.UnexpectedError
        } catch (_: IOException) {
            AuthResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AuthResult.FailedException(e)
        }
    }

    /**
     * Same flow and error mapping as disable2fa; only the endpoint differs.
     */
    suspend fun enable2fa(code: String, token: String): AuthResult {
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return AuthResult.UnexpectedError
        return try {
            val response = withContext(networkDispatcher) {
                sri.enable2faOtp(Auth2faModel(token, code))
            }
            if (response.isSuccessful) toSuccess(token) else response.toAuthResult()
        } catch (_: JSONException) {
            AuthResult.UnexpectedError
        } catch (_: IOException) {
            AuthResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AuthResult.FailedException(e)
        }
    }

    private fun Response<*>.toAuthResult(): AuthResult {
        return when (val e = ApiErrorMapper.map(this)) {
            is BadRequestErrorResponse -> {
                // A missing body becomes an empty string, which JSONObject rejects, so the caller
                // returns UnexpectedError.
                val body = e.errorBody()?.string().orEmpty()
                // A 400 body with a security_token field means the token expired; any other 400
                // body is unexpected.
                if (JSONObject(body).has("security_token")) AuthResult.ExpiredTokenError else AuthResult.UnexpectedError
            }

            is ApiErrorWithRetry -> {
                val retryAfter = e.retryAfter()
                val message = e.message()
                // A retry delay wins over a message, so retryAfter 30 gives ThrottledError(30)
                // even when a message is present; a blank message falls through to
                // UnexpectedError.
                when {
                    retryAfter != null -> AuthResult.ThrottledError(retryAfter)
                    message != null && !message.isBlank() -> AuthResult.Failed(message)
                    else -> AuthResult.UnexpectedError
                }
            }

            is ErrorCodeResponse -> {
                val error = try {
                    val json = ServiceLocator.instance.jsonConfig
                    json.decodeFromString<CommonApiErrorResponse>(e.errorBody()?.string().orEmpty())
                } catch (_: IllegalArgumentException) {
                    null
                }
                error?.errorMessage?.let { AuthResult.UnauthenticatedError(it) } ?: AuthResult.UnexpectedError
            }

            is BodyErrorResponse, is ForbiddenResponse, is NoContentResponse -> {
                // These three kinds are sorted only by status code.
                parseOtpError(e.code(), e.errorBody())
            }
        }
    }

    private fun parseOtpError(code: Int, body: ResponseBody?): AuthResult {
        return when (code) {
            // Only status 487 carries an OTP error; a body {"otp_token":["Invalid code"]} gives
            // InvalidTokenError("Invalid code"), and only the first entry is used.
            487 -> {
                val json = JSONObject(body?.string() ?: "")
                if (json.has("otp_token")) {
                    val errorArray = json.getJSONArray("otp_token")
                    // An empty otp_token array gives no message to report, so it maps to
                    // UnexpectedError.
                    if (errorArray.length() != 0) {
                        AuthResult.InvalidTokenError(errorArray.getString(0))
                    } else {
                        AuthResult.UnexpectedError
                    }
                } else {
                    AuthResult.UnexpectedError
                }
            }

            else -> AuthResult.UnexpectedError
        }
    }

    private fun toSuccess(secureToken: String): AuthResult {
        return if (secureToken.isNotEmpty()) AuthResult.Success(secureToken) else AuthResult.UnexpectedError
    }

    /**
     * Each call returns exactly one of these; ThrottledError carries the retryAfter value
     * unchanged.
     */
    sealed class AuthResult {
        data object UnexpectedError : AuthResult()
        data object ExpiredTokenError : AuthResult()
        data class FailedException(val e: Exception) : AuthResult()
        data class InvalidTokenError(val error: String) : AuthResult()
        data class Success(val secureToken: String) : AuthResult()
        data object NetworkError : AuthResult()
        data class UnauthenticatedError(val error: String) : AuthResult()
        data class ThrottledError(val seconds: Int) : AuthResult()
        data class Failed(val error: String) : AuthResult()
    }

    companion object
}
