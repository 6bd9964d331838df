/*
 * Turns one security-token request into a SecurityTokenResult. getSecurityToken builds an
 * authenticated client, sends the login key on the network dispatcher and returns Success with the
 * body's token. Any other response goes through toResult, which picks a variant by HTTP status.
 * Thrown exceptions become NetworkError or Failure.
 */
package encryptionschema

import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.ObtainSecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import retrofit2.Response

/**
 * Asks the server for a security token, the short-lived proof of the password that account changes (e-mail,
 * two-factor) send along: the signed-in account's password goes as its Base64 login key, as the REST sign-in
 * sends it.
 */
class SecurityTokenApiRepo(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Callers branch on the variant, and only Success carries a token.
     */
    sealed class SecurityTokenResult {
        data class Success(val token: String) : SecurityTokenResult()
        /** Any other refusal, with its status. */
        data class Unexpected(val code: Int) : SecurityTokenResult()
        data class Throttled(val seconds: Int) : SecurityTokenResult()
        data object Forbidden : SecurityTokenResult()
        data object Conflict : SecurityTokenResult()
        data object ServerError : SecurityTokenResult()
        data class Failure(val e: Exception) : SecurityTokenResult()
        data object NetworkError : SecurityTokenResult()
        /** The password was refused (400): the server's message and the password field's error. */
        data class Rejected(val errorMessage: String, val errorDetail: String) : SecurityTokenResult()
    }

    suspend fun getSecurityToken(loginKey: String): SecurityTokenResult {
        val client = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return SecurityTokenResult.Unexpected(UNAUTHORIZED)
        return try {
            val response = withContext(networkDispatcher) {
                client.obtainSecurityToken(ObtainSecurityTokenRequest(loginKey))
            }
            val body = response.body()
            // A 2xx answer with no body also goes to toResult, where its code matches no named
            // status, so a 200 without a body becomes Unexpected(200).
            if (response.isSuccessful && body != null) SecurityTokenResult.Success(body.token) else response.toResult()
        } catch (e: IOException) {
            SecurityTokenResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SecurityTokenResult.Failure(e)
        }
    }

    private fun Response<*>.toResult(): SecurityTokenResult = when (code()) {
        BAD_REQUEST -> SecurityTokenErrors.parse(errorBody()?.string())
            .let { (message, detail) -> SecurityTokenResult.Rejected(message, detail) }
        FORBIDDEN -> SecurityTokenResult.Forbidden
        CONFLICT -> SecurityTokenResult.Conflict
        // A 429 becomes Throttled only when Retry-After holds a whole number of seconds: "30 "
        // trims to Throttled(30). A missing header or an HTTP date gives Unexpected(429).
        TOO_MANY_REQUESTS -> headers()["Retry-After"]?.trim()?.toIntOrNull()
            ?.let { SecurityTokenResult.Throttled(it) } ?: SecurityTokenResult.Unexpected(TOO_MANY_REQUESTS)
        in SERVER_ERRORS -> SecurityTokenResult.ServerError
        else -> SecurityTokenResult.Unexpected(code())
    }

    private companion object {
        const val BAD_REQUEST = 400
        const val UNAUTHORIZED = 401
        const val FORBIDDEN = 403
        const val CONFLICT = 409
        const val TOO_MANY_REQUESTS = 429
        val SERVER_ERRORS = 500..599
    }
}
