/*
 * Turns a prompt plus shell, OS and hostname into a generated command through one authenticated
 * request, returning a TerminalShellAssistResult instead of throwing, except on coroutine
 * cancellation. generateCommand runs the call on the injected networkDispatcher and accepts only a
 * successful non-204 response with a body. It hands every other response to ApiErrorMapper and
 * then toShellAssistResult, which reads the server's message from the matching error shape. Every
 * failure, whatever its cause, reaches the caller as a single display string.
 */
package app.sync3

import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.TerminalShellAssistBadResponse
import com.server.auditor.ssh.client.synchronization.api.models.TerminalShellAssistMeta
import com.server.auditor.ssh.client.synchronization.api.models.TerminalShellAssistRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.di.ServiceLocator

/**
 * Requests a shell command generated from a natural-language prompt and maps
 * failures to the server's error message where one is available.
 */
class TerminalShellAssistRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    companion object {
        /**
         * Fallback text for every failure path here: no client, a 204, exceptions, and error
         * bodies with no usable message.
         */
        private const val NETWORK_ERROR_MESSAGE = "AI could not generate a command."
    }

    sealed class TerminalShellAssistResult {
        data class Failed(val error: String) : TerminalShellAssistResult()
        data class Success(val response: String) : TerminalShellAssistResult()
    }

    suspend fun generateCommand(
        prompt: String,
        shell: String,
        os: String,
        hostname: String,
    ): TerminalShellAssistResult {
        // A null client ends the call before any request is made.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return TerminalShellAssistResult.Failed(NETWORK_ERROR_MESSAGE)
        return try {
            // Only the request itself moves to networkDispatcher; the response is mapped back on
            // the caller's context.
            val apiResponse = withContext(networkDispatcher) {
                restApiClient.requestTerminalShellAssist(
                    TerminalShellAssistRequest(
                        prompt,
                        TerminalShellAssistMeta(shell, os, hostname),
                    ),
                )
            }
            when {
                // Checked before isSuccessful because a 204 is a success code with no command, so
                // it is reported as a failure directly instead of going through ApiErrorMapper.
                apiResponse.code() == 204 ->
                    TerminalShellAssistResult.Failed(NETWORK_ERROR_MESSAGE)
                apiResponse.isSuccessful && apiResponse.body() != null ->
                    TerminalShellAssistResult.Success(apiResponse.body()!!.result)
                else -> ApiErrorMapper.map(apiResponse).toShellAssistResult()
            }
        } catch (e: IOException) {
            TerminalShellAssistResult.Failed(NETWORK_ERROR_MESSAGE)
        } catch (e: CancellationException) {
            // Rethrown so cancellation propagates; it must come before the Exception catch, which
            // would otherwise turn it into Failed.
            throw e
        } catch (e: Exception) {
            // Any other exception, from the request or from mapping an error response, ends as the
            // same generic failure.
            TerminalShellAssistResult.Failed(NETWORK_ERROR_MESSAGE)
        }
    }

    private fun ApiError.toShellAssistResult(): TerminalShellAssistResult = when (this) {
        is BadRequestErrorResponse -> {
            // Surface the first prompt error reported by the backend.
            val body = try {
                ServiceLocator.jsonConfig.decodeFromString(
                    TerminalShellAssistBadResponse.serializer(),
                    errorBody()?.string().orEmpty(),
                )
            } catch (parseError: IllegalArgumentException) {
                // A body that does not parse as TerminalShellAssistBadResponse gives the fallback
                // message instead of reaching generateCommand's catch blocks.
                null
            }
            TerminalShellAssistResult.Failed(
                body?.promptErrors?.firstOrNull() ?: NETWORK_ERROR_MESSAGE,
            )
        }
        is ApiErrorWithRetry -> TerminalShellAssistResult.Failed(message() ?: NETWORK_ERROR_MESSAGE)
        is ErrorCodeResponse,
        is ForbiddenResponse -> {
            val payload = try {
                ServiceLocator.jsonConfig.decodeFromString(
                    CommonApiErrorResponse.serializer(),
                    errorBody()?.string().orEmpty(),
                )
            } catch (parseError: IllegalArgumentException) {
                null
            }
            // A missing or unparsable errorMessage yields the fallback.
            TerminalShellAssistResult.Failed(payload?.errorMessage ?: NETWORK_ERROR_MESSAGE)
        }
        is BodyErrorResponse,
        is NoContentResponse -> TerminalShellAssistResult.Failed(NETWORK_ERROR_MESSAGE)
    }
}
