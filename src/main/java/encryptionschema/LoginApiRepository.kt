/*
 * Signs in with a password over REST on the IO dispatcher and turns each answer into one
 * LoginResult case. login makes a single call. A successful response with a body wins, and a 429
 * becomes AccountBlocked. Any other answer goes to mapError, which reads the error body as a JSON
 * object. Cancellation, I/O and runtime failures come back as results instead of being thrown.
 */
package encryptionschema

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException

/**
 * The password sign-in over REST (the fallback of the SRP sign-in): one call, its answer mapped to a result.
 */
class LoginApiRepository(
    private val userResourceApiClientFactory: SyncRestApiClientFactory,
    private val ioExecutor: CoroutineDispatcher,
    private val jsonConfig: Json,
) {

    sealed class LoginResult {
        data class Success(val value: AuthResponseModel) : LoginResult()
        data class AuthyTokenError(val value: AuthyTokenErrorModel) : LoginResult()
        data class MinimalVersionError(val value: MinimalVersionErrorModel) : LoginResult()
        data object UnknownResult : LoginResult()
        data object Canceled : LoginResult()
        data class AccountBlocked(val value: Int?) : LoginResult()
        data class Warning(val value: String) : LoginResult()
        data class ExceptionResult(val value: Exception) : LoginResult()
        data class ErrorMessage(val value: String) : LoginResult()
    }

    suspend fun login(model: UserAuthModel): LoginResult = withContext(ioExecutor) {
        try {
            val response = userResourceApiClientFactory.createRegularRestApiClient().login(model)
            val body = response.body()
            when {
                // A successful response with no body falls through to mapError: its error body is
                // null, so "" is parsed, the parse fails and the result is UnknownResult.
                response.isSuccessful && body != null -> LoginResult.Success(body)
                response.code() == TOO_MANY_REQUESTS ->
                    LoginResult.AccountBlocked(response.headers()["Retry-After"]?.toIntOrNull())
                else -> mapError(response.code(), response.errorBody()?.string().orEmpty())
            }
        } catch (e: CancellationException) {
            LoginResult.Canceled
        } catch (e: IOException) {
            LoginResult.ExceptionResult(e)
        } catch (e: RuntimeException) {
            LoginResult.ExceptionResult(e)
        }
    }

    private fun mapError(code: Int, body: String): LoginResult {
        // Any body that is not a JSON object ends here, before the status code is looked at, so a
        // 490 with an empty body gives UnknownResult rather than MinimalVersionError.
        val json = runCatching { jsonConfig.parseToJsonElement(body) as? JsonObject }.getOrNull()
            ?: return LoginResult.UnknownResult
        if (code == MINIMAL_VERSION) {
            return LoginResult.MinimalVersionError(jsonConfig.decodeFromJsonElement(MinimalVersionErrorModel.serializer(), json))
        }
        // The authy_token key decides this case whatever the status code is.
        if (json.containsKey("authy_token")) {
            return LoginResult.AuthyTokenError(jsonConfig.decodeFromJsonElement(AuthyTokenErrorModel.serializer(), json))
        }
        // The top-level message comes first; otherwise the first array's first string is used, so
        // {"email":["Invalid"]} gives ErrorMessage("Invalid").
        val message = json["message"]?.jsonPrimitive?.content
            ?: json.values.firstNotNullOfOrNull { value -> runCatching { value.jsonArray.first().jsonPrimitive.content }.getOrNull() }
        return message?.let { LoginResult.ErrorMessage(it) } ?: LoginResult.UnknownResult
    }

    private companion object {
        const val TOO_MANY_REQUESTS = 429
        const val MINIMAL_VERSION = 490
    }
}
