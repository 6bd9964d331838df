/*
 * Runs the sync server's enterprise single sign-on check for an e-mail on the IO dispatcher and
 * turns the HTTP outcome into one EmailResult. A success with a body becomes Checked with the
 * server's flag. A 400 whose body lists e-mail errors becomes InvalidEmail. Other failures become
 * ServerError with the server's message or a generic string resource, and an IOException becomes
 * NetworkError. Each call builds a new regular REST client.
 */
package accountcheck

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.CheckEmailHasESSOBadRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * Asks the sync server whether the e-mail's domain signs in through its company's single sign-on.
 */
class AccountCheckRepository(
    private val syncClientFactory: SyncRestApiClientFactory,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * Each return path of checkEmailHasEnterpriseSSO yields one of these four, so a when over
     * EmailResult needs no else branch.
     */
    sealed class EmailResult {
        data class Checked(val sso: Boolean) : EmailResult()

        data class NetworkError(val message: String) : EmailResult()

        data class ServerError(val message: String) : EmailResult()

        data object InvalidEmail : EmailResult()
    }

    suspend fun checkEmailHasEnterpriseSSO(email: String): EmailResult = withContext(ioDispatcher) {
        try {
            val response = syncClientFactory.createRegularRestApiClient().checkEmailHasEnterpriseSSO(email)
            val body = response.body()
            // A successful status with an empty body is not read as "no SSO"; it falls through to
            // the error mapping below.
            if (response.isSuccessful && body != null) {
                return@withContext EmailResult.Checked(body.hasEnterpriseSSO)
            }
            when (val error = ApiErrorMapper.map(response)) {
                is BadRequestErrorResponse -> {
                    // A 400 with e-mail errors means the address itself was refused.
                    val emailErrors = error.errorBody()?.string()?.let(::emailErrors)
                    // Null covers a missing body, JSON that fails to decode and an absent field.
                    // An empty list is handled the same way, so only a non-empty list yields
                    // InvalidEmail.
                    if (emailErrors.isNullOrEmpty()) {
                        EmailResult.ServerError(error.errorResponse?.errorMessage ?: unexpectedError())
                    } else {
                        EmailResult.InvalidEmail
                    }
                }
                is ApiErrorWithRetry -> EmailResult.ServerError(error.message() ?: unexpectedError())
                else -> EmailResult.ServerError(unexpectedError())
            }
        } catch (e: IOException) {
            // Only IOException becomes a result here; any other exception from the call or the
            // mapping reaches the caller.
            EmailResult.NetworkError(TermiusApplication.getInstance().getString(R.string.toast_internet_available))
        }
    }

    private fun emailErrors(body: String): List<String>? = try {
        json.decodeFromString(CheckEmailHasESSOBadRequest.serializer(), body).emailErrors
    } catch (e: Exception) {
        null
    }

    private fun unexpectedError() = TermiusApplication.getInstance().getString(R.string.login_registration_unexpected_error)

    private companion object {
        // ignoreUnknownKeys lets the 400 body carry fields that CheckEmailHasESSOBadRequest does
        // not declare without making the decode fail.
        val json = Json { ignoreUnknownKeys = true }
    }
}
