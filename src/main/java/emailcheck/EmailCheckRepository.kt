package emailcheck

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.ResetPasswordBadRequestResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * Asks the sync server whether an account with the e-mail exists, before the password step.
 */
class EmailCheckRepository(
    private val syncClientFactory: SyncRestApiClientFactory,
    private val ioDispatcher: CoroutineDispatcher
) {

    sealed class Result {
        /**
         * The check went through; sso tells whether an account with the e-mail exists (the
         * caller reads it under this name and sends a known account to the sign-in step).
         */
        data class Existing(val sso: Boolean) : Result()

        /** The server took the check but said nothing of the account. */
        data object Available : Result()

        /** The server refused the username, with its message. */
        data class Invalid(val message: String) : Result()

        data object InvalidEmail : Result()

        data class NetworkError(val message: String) : Result()

        data class ServerError(val message: String) : Result()
    }

    suspend fun checkUsername(login: String, token: String?): Result = withContext(ioDispatcher) {
        try {
            val response = syncClientFactory.createRegularRestApiClient().checkUsername(login, token)
            val body = response.body()
            if (response.isSuccessful) {
                return@withContext if (body != null) Result.Existing(body.exists) else Result.Available
            }
            when (val error = ApiErrorMapper.map(response)) {
                is BadRequestErrorResponse -> {
                    // A 400 names what is wrong with the username; without a message the e-mail is invalid.
                    val message = error.errorBody()?.string()?.let(::usernameError)
                    if (message != null) Result.Invalid(message) else Result.InvalidEmail
                }
                is ApiErrorWithRetry -> Result.ServerError(error.message() ?: getString(R.string.login_registration_unexpected_error))
                else -> Result.ServerError(getString(R.string.login_registration_unexpected_error))
            }
        } catch (e: IOException) {
            Result.NetworkError(getString(R.string.toast_internet_available))
        }
    }

    private fun usernameError(body: String): String? = try {
        json.decodeFromString(ResetPasswordBadRequestResponse.serializer(), body).emailErrors.firstOrNull()
    } catch (e: Exception) {
        null
    }

    private fun getString(resId: Int) = TermiusApplication.getInstance().getString(resId)

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
