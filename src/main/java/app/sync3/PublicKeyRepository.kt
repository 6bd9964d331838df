/*
 * Uploads a public key to the sync API and reduces the outcome to a sealed Result, so callers
 * never see exceptions except cancellation. storePublicKey builds an authenticated client and
 * sends the request on networkDispatcher. A successful response gives Success; any other response
 * goes through ApiErrorMapper and then mapError. storePublicKeyBlocking runs the same call for
 * callers outside a coroutine.
 */
package app.sync3

import app.di.ServiceLocator
import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.TeamPublicKeyBadRequestResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import org.json.JSONException
import java.io.IOException

class PublicKeyRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Blocks the calling thread with runBlocking until storePublicKey returns, including the
     * network call.
     */
    fun storePublicKeyBlocking(publicKey: String): Result {
        return runBlocking {
            storePublicKey(publicKey)
        }
    }

    suspend fun storePublicKey(publicKey: String): Result {
        // When no authenticated client can be built, no request is sent and the caller gets
        // UnexpectedError.
        val apiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.UnexpectedError

        return try {
            val requestBody = StorePublicKeyRequestBody(publicKey)
            val result = withContext(networkDispatcher) {
                apiClient.storePublicKey(requestBody)
            }

            if (result.isSuccessful) {
                Result.Success
            } else {
                // mapError runs inside this try, so an IOException thrown while reading the error
                // body also becomes NetworkError.
                mapError(ApiErrorMapper.map(result))
            }
        } catch (exception: JSONException) {
            Result.UnexpectedError
        } catch (exception: IOException) {
            Result.NetworkError
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.UnexpectedError
        }
    }

    private fun mapError(error: ApiError): Result {
        // The when has no else branch, so it must cover every ApiError subtype; adding a subtype
        // means adding a branch here.
        val result = when (error) {
            is BadRequestErrorResponse -> {
                // A body that is missing or fails to parse throws SerializationException, which is
                // a subclass of IllegalArgumentException, so errorMessage becomes null and all
                // three fields of BadRequestError are null.
                val errorMessage = try {
                    ServiceLocator.jsonConfig.decodeFromString<TeamPublicKeyBadRequestResponse>(
                        error.errorBody()?.string() ?: ""
                    )
                } catch (exception: IllegalArgumentException) {
                    null
                }
                // Only the first message of each field list is kept: if the server lists two team
                // errors, team holds just the first.
                Result.BadRequestError(
                    publicKey = errorMessage?.publicKey?.firstOrNull(),
                    team = errorMessage?.team?.firstOrNull(),
                    device = errorMessage?.device?.firstOrNull()
                )
            }
            is ForbiddenResponse -> Result.NoPermissions
            is ErrorCodeResponse -> Result.Unauthorized
            is ApiErrorWithRetry,
            is BodyErrorResponse,
            is NoContentResponse -> Result.UnexpectedError
        }

        return result
    }

    sealed class Result {
        data object Success : Result()
        data object NetworkError : Result()
        data object Unauthorized : Result()
        data object UnexpectedError : Result()
        data object NoPermissions : Result()
        data class BadRequestError(
            val publicKey: String?,
            val team: String?,
            val device: String?
        ) : Result()
    }
}
