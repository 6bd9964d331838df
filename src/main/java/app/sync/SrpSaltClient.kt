/*
 * Fetches the account's SRP salt and identifier and turns every outcome into an SrpSaltResult
 * rather than throwing, except coroutine cancellation. Successful bodies go through toSalt, which
 * Base64-decodes the salt, and non-successful responses go through parseError, which reads the
 * JSON error body for its detail text. I/O failures become NetworkError and any other exception
 * becomes ExceptionError. fetchSaltSync runs the same path for non-suspending callers.
 */
package app.sync

import android.util.Base64

import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltBadRequestError
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import java.io.IOException

import retrofit2.Response

internal class SrpSaltClient constructor(
        private val restApiClientFactory: SyncRestApiClientFactory,
        private val networkDispatcher: @JvmSuppressWildcards CoroutineDispatcher,
        private val jsonConverter: Json
) {

    sealed class SrpSaltResult {
        internal class SrpSalt(val salt: ByteArray, val identifier: String) : SrpSaltResult()
        internal class NetworkError(private val t: IOException) : SrpSaltResult()
        internal class ServerError(val details: String) : SrpSaltResult()
        internal class ExceptionError(val t: Throwable) : SrpSaltResult()
    }

    /**
     * kotlinx SerializationException extends IllegalArgumentException, so an error body that is
     * not valid error JSON ends as ExceptionError instead of escaping.
     */
    private fun parseError(response: Response<*>): SrpSaltResult {
        return try {
            val errorBodyString = response.errorBody()?.string() ?: ""
            val error = jsonConverter.decodeFromString<SrpSaltBadRequestError>(errorBodyString)
            SrpSaltResult.ServerError(error.detail)
        } catch (e: IllegalArgumentException) {
            SrpSaltResult.ExceptionError(e)
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input; that escapes toSalt and is
     * caught by fetchSalt's generic handler as ExceptionError.
     */
    private fun toSalt(response: SrpSaltResponse): SrpSaltResult {
        val salt = Base64.decode(response.salt, Base64.DEFAULT)
        val identifier = response.identifier

        return SrpSaltResult.SrpSalt(salt, identifier)
    }

    suspend fun fetchSalt(): SrpSaltResult {
        // Failure to build an authenticated client is reported as a ServerError with a fixed
        // message, not as NetworkError.
        val client = restApiClientFactory.createAuthenticatedRestApiClient()
                ?: return SrpSaltResult.ServerError("Cannot initialize request")

        return try {
            val response = withContext(networkDispatcher) {
                client.requestSrpSalt()
            }

            if (response.isSuccessful) {
                val saltResponse = response.body()
                if (saltResponse != null) {
                    toSalt(saltResponse)
                } else {
                    SrpSaltResult.ServerError("Unexpected response")
                }
            } else {
                parseError(response)
            }
        } catch (e: IOException) {
            SrpSaltResult.NetworkError(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SrpSaltResult.ExceptionError(e)
        }
    }

    /**
     * runBlocking blocks the calling thread until the request completes, so calling this from the
     * main thread stalls it.
     */
    fun fetchSaltSync(): SrpSaltResult {
        return runBlocking {
            fetchSalt()
        }
    }

    companion object
}
