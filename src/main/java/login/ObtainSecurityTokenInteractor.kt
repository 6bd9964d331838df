/*
 * Trades a password for a security token using an SRP client value. execute refuses an empty API
 * token, fetches the salt and identifier through SrpSaltClient, and seeds a fresh
 * SrpSessionRepository with them and the password. It then takes the session's client public value
 * and clears the session. requestToken posts that value through an authenticated client. The token
 * request's outcomes, including HTTP errors, timeouts and network failures, come back as
 * ObtainSecurityTokenResult values, while cancellation is rethrown.
 */
package login

import app.sync.SrpSaltClient
import app.sync.SrpSessionRepository
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.ObtainSecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import encryptionschema.SecurityTokenErrors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Obtains a security token with the SRP verifier instead of the password: the account's salt and identifier
 * from the server, the verifier made from them and the password, sent as the proof.
 */
class ObtainSecurityTokenInteractor(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    jsonConfig: Json
) {

    /**
     * Built once per interactor from the same factory, dispatcher and JSON settings, so salt
     * lookups run on the same network dispatcher as the token request.
     */
    private val srpSaltClient = SrpSaltClient(restApiClientFactory, networkDispatcher, jsonConfig)

    sealed class ObtainSecurityTokenResult {
        data class Success(val token: String) : ObtainSecurityTokenResult()
        data object UnknownError : ObtainSecurityTokenResult()
        /** The server accepted the request but sent no token. */
        data object Unexpected : ObtainSecurityTokenResult()
        data object ServerError : ObtainSecurityTokenResult()
        data object Timeout : ObtainSecurityTokenResult()
        data class Rejected(val message: String) : ObtainSecurityTokenResult()
        data object Outdated : ObtainSecurityTokenResult()
        data object ThrottledLater : ObtainSecurityTokenResult()
        /** Not signed in, or the salt and password could not seed a verifier. */
        data object InvalidState : ObtainSecurityTokenResult()
        data object NetworkError : ObtainSecurityTokenResult()
        data class Failure(val e: Throwable) : ObtainSecurityTokenResult()
    }

    /**
     * [password] is the sign-in password as the SRP exchange uses it; [apiToken] is the signed-in account's API
     * token, without which no request is made.
     */
    suspend fun execute(password: ByteArray, apiToken: String): ObtainSecurityTokenResult {
        // An empty token returns InvalidState before the salt is fetched, so nothing reaches the
        // network.
        if (apiToken.isEmpty()) return ObtainSecurityTokenResult.InvalidState
        // Every result other than SrpSalt returns early; a server error's details become the
        // Rejected message.
        val salt = when (val result = srpSaltClient.fetchSalt()) {
            is SrpSaltClient.SrpSaltResult.SrpSalt -> result
            is SrpSaltClient.SrpSaltResult.NetworkError -> return ObtainSecurityTokenResult.NetworkError
            is SrpSaltClient.SrpSaltResult.ServerError -> return ObtainSecurityTokenResult.Rejected(result.details)
            is SrpSaltClient.SrpSaltResult.ExceptionError -> return ObtainSecurityTokenResult.Failure(result.t)
        }
        // The session is created per call and cleared once its client public value is taken,
        // before the token request waits on the network.
        val srp = SrpSessionRepository()
        // A salt and identifier that cannot seed the session give InvalidState, not a network or
        // server error.
        if (!srp.initialize(salt.identifier, password, salt.salt)) return ObtainSecurityTokenResult.InvalidState
        val verifier = srp.getClientPublicValue()
        srp.clearSession()
        return requestToken(verifier)
    }

    private suspend fun requestToken(verifier: String): ObtainSecurityTokenResult {
        // Without an authenticated client, no request is sent and the result is InvalidState.
        val client = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return ObtainSecurityTokenResult.InvalidState
        return try {
            val response = withContext(networkDispatcher) {
                client.obtainSecurityToken(ObtainSecurityTokenRequest(verifier))
            }
            val body = response.body()
            when {
                // A successful response with no body maps to Unexpected.
                response.isSuccessful -> body?.let { ObtainSecurityTokenResult.Success(it.token) }
                    ?: ObtainSecurityTokenResult.Unexpected
                response.code() == BAD_REQUEST -> {
                    // The parsed detail is preferred, and the message is used only when the detail
                    // is empty; an empty detail with message "X" gives Rejected("X").
                    val (message, detail) = SecurityTokenErrors.parse(response.errorBody()?.string())
                    ObtainSecurityTokenResult.Rejected(detail.ifEmpty { message })
                }
                response.code() == TOO_MANY_REQUESTS -> ObtainSecurityTokenResult.ThrottledLater
                response.code() == APPLICATION_OUTDATED -> ObtainSecurityTokenResult.Outdated
                // Codes are checked as 400, 429, 490, then 500 and above; for example, 503 gives
                // ServerError, while 401 or 404 fall through to UnknownError.
                response.code() >= SERVER_ERROR -> ObtainSecurityTokenResult.ServerError
                else -> ObtainSecurityTokenResult.UnknownError
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is an IOException, so it has to be caught before the
            // IOException branch to yield Timeout instead of NetworkError.
            ObtainSecurityTokenResult.Timeout
        } catch (e: IOException) {
            ObtainSecurityTokenResult.NetworkError
        } catch (e: CancellationException) {
            // Caught before the general Exception branch, so cancellation still propagates instead
            // of being wrapped in Failure.
            throw e
        } catch (e: Exception) {
            ObtainSecurityTokenResult.Failure(e)
        }
    }

    private companion object {
        const val BAD_REQUEST = 400
        const val TOO_MANY_REQUESTS = 429
        const val APPLICATION_OUTDATED = 490
        const val SERVER_ERROR = 500
    }
}
