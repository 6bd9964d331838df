/*
 * Sends a password-migration request to the sync server through an authenticated REST client and
 * turns the outcome into an SrpMigrationResult. migratePassword builds the client, runs the call
 * on the network dispatcher and, for a non-successful response, passes code, headers and error
 * body to mapErrorResponse. That mapper handles 429 itself and looks up other status codes in a
 * SparseArray of body handlers. I/O failures become NetworkException and other exceptions
 * ExceptionError, while coroutine cancellation is rethrown.
 */
package repo

import android.util.SparseArray

import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationBadRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import kotlinx.serialization.json.Json

import okhttp3.Headers
import okhttp3.ResponseBody

import java.io.IOException

import retrofit2.Response

internal class MigrateToNewCryptoWithPasswordRepo(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Json
) {

    /**
     * Every way the migration call can end; ThrottlingError carries the wait taken from the
     * Retry-After header.
     */
    sealed class SrpMigrationResult {
        data object Success : SrpMigrationResult()
        data class BadRequest(val reason: SrpMigrationBadRequest) : SrpMigrationResult()
        data object Unauthenticated : SrpMigrationResult()
        data object Forbidden : SrpMigrationResult()
        data object NetworkException : SrpMigrationResult()
        data class ThrottlingError(val seconds: Int) : SrpMigrationResult()
        class UnexpectedError(private val details: String) : SrpMigrationResult()
        class ExceptionError(private val t: Throwable) : SrpMigrationResult()
    }

    companion object

    // Response body handlers keyed by HTTP status code
    private val handlers = SparseArray<(String) -> SrpMigrationResult>().apply {
        put(400, ::handleBadRequest)
        put(401, ::handleUnauthenticated)
        put(403, ::handleForbidden)
    }

    private fun handleBadRequest(responseBodyText: String): SrpMigrationResult {
        return try {
            // kotlinx.serialization reports malformed JSON or missing fields with
            // SerializationException, a subclass of IllegalArgumentException, so such a body
            // becomes ExceptionError.
            val badRequest = jsonConverter.decodeFromString<SrpMigrationBadRequest>(responseBodyText)
            SrpMigrationResult.BadRequest(badRequest)
        } catch (e: IllegalArgumentException) {
            SrpMigrationResult.ExceptionError(e)
        }
    }

    private fun handleForbidden(responseBodyText: String): SrpMigrationResult {
        return SrpMigrationResult.Forbidden
    }

    private fun handleUnauthenticated(responseBodyText: String): SrpMigrationResult {
        return SrpMigrationResult.Unauthenticated
    }

    private fun mapErrorResponse(
        responseCode: Int,
        headers: Headers,
        body: ResponseBody?
    ): SrpMigrationResult {

        // Throttling is checked before the body is read; a missing or empty Retry-After gives
        // UnexpectedError, "30" gives ThrottlingError(30), and a non-numeric value such as an HTTP
        // date gives seconds = 0.
        if (responseCode == 429) {
            val retryAfterValue = headers["Retry-After"]
            if (retryAfterValue.isNullOrEmpty()) {
                return SrpMigrationResult.UnexpectedError("Unexpected error code: $responseCode")
            }
            return SrpMigrationResult.ThrottlingError(seconds = retryAfterValue.toIntOrNull() ?: 0)
        }

        // A null error body becomes "", so handlers always receive a string; the 401 and 403
        // handlers ignore it.
        val bodyText = body?.string().orEmpty()

        // Only codes 400, 401 and 403 have handlers; any other code, e.g. 500, falls through to
        // UnexpectedError("Unexpected error code: 500").
        if (handlers.indexOfKey(responseCode) >= 0) {
            return handlers[responseCode]?.invoke(bodyText)
                ?: SrpMigrationResult.UnexpectedError("Unexpected error code: $responseCode")
        }
        return SrpMigrationResult.UnexpectedError("Unexpected error code: $responseCode")
    }

    suspend fun migratePassword(request: SrpMigrationOldPasswordRequest): SrpMigrationResult {
        // Without a client no network call is made.
        val syncRestClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return SrpMigrationResult.UnexpectedError("Cannot initialize request")

        val response: Response<Unit>
        try {
            response = withContext(networkDispatcher) {
                syncRestClient.migrateToNewCrypto(request)
            }
        } catch (e: IOException) {
            return SrpMigrationResult.NetworkException
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return SrpMigrationResult.ExceptionError(e)
        }

        // A second try is needed because mapErrorResponse reads the error body, which can throw
        // IOException after the call itself has succeeded.
        return try {
            if (response.isSuccessful) {
                SrpMigrationResult.Success
            } else {
                val code = response.code()
                val headers = response.headers()
                val bodyString = response.errorBody()
                mapErrorResponse(code, headers, bodyString)
            }
        } catch (e: IOException) {
            SrpMigrationResult.NetworkException
        } catch (e: Exception) {
            SrpMigrationResult.ExceptionError(e)
        }
    }
}
