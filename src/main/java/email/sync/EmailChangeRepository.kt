/*
 * Submits an email change for the signed-in user and turns every outcome into a ChangeEmailResult.
 * changeEmail gets an authenticated client and posts the request on the network dispatcher. A
 * failed response goes through ApiErrorMapper to parseError, which picks a result by error
 * subtype. Status 487 bodies go through mapErrorCode to parseOtpError. Because parsing happens
 * inside changeEmail's try block, malformed JSON becomes UnexpectedError, I/O failures become
 * NetworkError, and cancellation is rethrown.
 */
package email.sync

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class EmailChangeRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {
    /**
     * Callers branch on these cases. Only BadRequestError, ThrottlingError and OtpTokenError carry
     * details.
     */
    sealed class ChangeEmailResult {
        data object Success : ChangeEmailResult()
        data object Unauthorized : ChangeEmailResult()
        data class BadRequestError(
            val emailError: String? = null,
            val tokenError: String? = null,
        ) : ChangeEmailResult()

        data class ThrottlingError(
            val seconds: Int
        ) : ChangeEmailResult()

        data class OtpTokenError(val message: String) : ChangeEmailResult()
        data object UnexpectedError : ChangeEmailResult()
        data object NetworkError : ChangeEmailResult()
    }

    suspend fun changeEmail(
        emailId: String,
        securityToken: String,
        otpToken: String?
    ): ChangeEmailResult {
        // A null client means no request is sent, and the result is UnexpectedError.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
        return if (restApiClient != null) {
            try {
                // Only the network call runs on networkDispatcher. Error parsing below runs on the
                // caller's context.
                val response = withContext(networkDispatcher) {
                    restApiClient
                        .postUserEmail(ChangeEmailRequest(emailId, securityToken, otpToken))
                }
                if (response.isSuccessful) {
                    ChangeEmailResult.Success
                } else {
                    parseError(ApiErrorMapper.fromResponse(response))
                }
            } catch (ex: JSONException) {
                ChangeEmailResult.UnexpectedError
            } catch (ex: IOException) {
                ChangeEmailResult.NetworkError
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                ChangeEmailResult.UnexpectedError
            }
        } else {
            ChangeEmailResult.UnexpectedError
        }
    }

    private fun parseError(iErrorResponse: ApiError): ChangeEmailResult {
        return when (iErrorResponse) {
            is BadRequestErrorResponse -> {
                // A missing or empty body yields an empty string. JSONObject then throws
                // JSONException, which changeEmail reports as UnexpectedError.
                val json = iErrorResponse.errorBody()?.string().orEmpty()
                val jsonObject = JSONObject(json)
                var emailError: String? = null
                var tokenError: String? = null
                if (jsonObject.has("email")) {
                    val emailArray = jsonObject.getJSONArray("email")
                    if (emailArray.length() > 0) {
                        emailError = emailArray.getString(0) // return first
                    }
                }
                if (jsonObject.has("security_token")) {
                    val tokenArray = jsonObject.getJSONArray("security_token")
                    if (tokenArray.length() > 0) {
                        tokenError = tokenArray.getString(0) // return first
                    }
                }
                // The "error" key is read last and overwrites emailError. For example,
                // {"email":["a"],"error":["b"]} yields emailError "b". An empty "error" array
                // keeps the earlier value.
                if (jsonObject.has("error")) {
                    val emailArray = jsonObject.getJSONArray("error")
                    if (emailArray.length() > 0) {
                        emailError = emailArray.getString(0) // return first
                    }
                }
                ChangeEmailResult.BadRequestError(
                    emailError = emailError,
                    tokenError = tokenError,
                )
            }
            is ApiErrorWithRetry -> {
                // If no retry-after value is present, the status code is reported as a
                // BadRequestError message instead of throttling.
                val retrySeconds = iErrorResponse.retryAfter()?.toInt()
                if (retrySeconds != null) {
                    ChangeEmailResult.ThrottlingError(retrySeconds)
                } else {
                    ChangeEmailResult.BadRequestError(
                        emailError = "Unexpected error code: ${iErrorResponse.code()}"
                    )
                }
            }
            is ErrorCodeResponse -> ChangeEmailResult.Unauthorized
            is BodyErrorResponse,
            is ForbiddenResponse,
            is NoContentResponse -> {
                // These three types are told apart only by status code, so every code but 487 ends
                // as UnexpectedError.
                mapErrorCode(
                    iErrorResponse.code(),
                    iErrorResponse.errorBody(),
                )
            }
        }
    }

    private fun parseOtpError(responseBody: ResponseBody?): ChangeEmailResult {
        // The localized default is kept when the body is null or has no otp_token key.
        var errorMessage =
            TermiusApplication.getAppContext().getString(R.string.otp_invalid_error)
        if (responseBody != null) {
            val json = responseBody.string()
            val jsonObject = JSONObject(json)
            if (jsonObject.has("otp_token")) {
                val otpTokenArray = jsonObject.getJSONArray("otp_token")
                // Unlike parseError, this has no length check. An empty otp_token array throws
                // JSONException, which changeEmail turns into UnexpectedError.
                errorMessage = otpTokenArray.getString(0)
            }
        }
        return ChangeEmailResult.OtpTokenError(
            message = errorMessage
        )
    }

    // Status 487 signals a rejected one-time password
    private fun mapErrorCode(
        code: Int,
        responseBody: ResponseBody?
    ): ChangeEmailResult {
        return when (code) {
            487 -> parseOtpError(responseBody)
            else -> ChangeEmailResult.UnexpectedError
        }
    }

    companion object
}
