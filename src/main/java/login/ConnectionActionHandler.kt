/*
 * Sends a password reset request for an e-mail through a REST client made by the args' factory,
 * running the call on args.ioExecutor, and reports the outcome through at most one listener call.
 * A success, a transport failure and each mapped API error kind lead to distinct listener methods.
 * Error details that are missing or cannot be read fall back to onUnexpectedFailure.
 */
package login

import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.ResetPasswordBadRequestResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.ResetPasswordRequestModel
import encryptionschema.ConnectionActionArgs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * Asks the sync server to mail the account a link to set a new password, and tells the listener how it went.
 */
class ConnectionActionHandler(
    private val args: ConnectionActionArgs,
    private val listener: Listener
) {

    interface Listener {
        /** The server took the request: the mail is on its way. */
        fun openResetForm()

        fun onErrorMessage(message: String)

        fun onThrottled(seconds: Int)

        fun onNoInternet(exception: Exception)

        fun onUnknownError(exception: Exception)

        fun onUnexpectedFailure()
    }

    suspend fun sendResetRequest(email: String) {
        val response = try {
            withContext(args.ioExecutor) {
                args.syncClientFactory.createRegularRestApiClient().sendResetRequest(ResetPasswordRequestModel(email))
            }
        } catch (e: CancellationException) {
            // CancellationException is a RuntimeException, so without this branch before the one
            // below, a cancelled call would be reported as an unknown error.
            throw e
        } catch (e: IOException) {
            listener.onNoInternet(e)
            return
        } catch (e: RuntimeException) {
            listener.onUnknownError(e)
            return
        }
        if (response.isSuccessful) {
            listener.openResetForm()
            return
        }
        when (val error = ApiErrorMapper.map(response)) {
            is BadRequestErrorResponse -> {
                // The server names what is wrong with the e-mail under "username".
                val message = error.errorBody()?.string()?.let(::usernameError) ?: error.errorResponse?.errorMessage
                // The first username error from the body wins; if the body is absent or yields
                // none, the parsed errorMessage is used, and with neither the failure is
                // unexpected.
                if (message != null) listener.onErrorMessage(message) else listener.onUnexpectedFailure()
            }
            is ApiErrorWithRetry -> {
                val seconds = error.retryAfter()
                // A retry error that carries no retry-after value is reported as unexpected, not
                // throttled.
                if (seconds != null) listener.onThrottled(seconds) else listener.onUnexpectedFailure()
            }
            else -> listener.onUnexpectedFailure()
        }
    }

    /**
     * Returns the first e-mail error from a bad-request body, or null when that list is empty or
     * the body fails to decode.
     */
    private fun usernameError(body: String): String? = try {
        json.decodeFromString(ResetPasswordBadRequestResponse.serializer(), body).emailErrors.firstOrNull()
    } catch (e: Exception) {
        null
    }

    private companion object {
        /**
         * Unknown keys are ignored, so extra fields in an error body do not make decoding fail.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
