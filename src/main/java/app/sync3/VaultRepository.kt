/*
 * Fetches the list of vaults from the sync API and reports it as a sealed Result. fetchVaults
 * sends the request on networkDispatcher and returns Success with the body's objects. Any other
 * response passes through ApiErrorMapper and then mapError, which puts a readable server message
 * into Failed and otherwise falls back to UnknownError. An unexpected exception is returned
 * wrapped in Error rather than being dropped.
 */
package app.sync3

import app.di.ServiceLocator
import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.VaultApiModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import java.io.IOException

class VaultRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class Result {
        data class Success(val vaultModels: List<VaultApiModel>) : Result()
        data object NetworkError : Result()
        data object UnknownError : Result()
        data class Failed(val message: String) : Result()
        data class Error(val exception: Exception) : Result()
    }

    suspend fun fetchVaults(): Result {
        // Without an authenticated client no request is made and the result is UnknownError.
        val apiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.UnknownError

        return try {
            val response = withContext(networkDispatcher) {
                apiClient.requestVaultsList()
            }

            val errorMessage = response.body()

            // Both checks are needed: a successful response whose body is null is not treated as
            // Success but is handed to mapError.
            if (response.isSuccessful && errorMessage != null) {
                Result.Success(errorMessage.objects)
            } else {
                mapError(ApiErrorMapper.map(response))
            }
        } catch (exception: IOException) {
            Result.NetworkError
        } catch (exception: CancellationException) {
            // Rethrown ahead of the Exception branch so that cancellation propagates instead of
            // turning into Error.
            throw exception
        } catch (exception: Exception) {
            Result.Error(exception)
        }
    }

    private fun mapError(error: ApiError): Result {
        val result = when (error) {
            is BadRequestErrorResponse -> {
                // For a bad request the message comes from the already parsed errorResponse; a
                // null response or a null message gives UnknownError.
                val errorMessage = error.errorResponse?.errorMessage

                if (errorMessage != null) {
                    Result.Failed(errorMessage)
                } else {
                    Result.UnknownError
                }
            }
            is ForbiddenResponse,
            is ErrorCodeResponse -> {
                // Forbidden and error-code responses share this branch, and their raw body is
                // parsed as CommonApiErrorResponse. A parse failure is a SerializationException,
                // which is a subclass of IllegalArgumentException, so it yields null and then
                // UnknownError. Reading the body can also throw IOException, which fetchVaults
                // turns into NetworkError.
                val errorResponse = try {
                    ServiceLocator.jsonConfig.decodeFromString<CommonApiErrorResponse>(
                        error.errorBody()?.string() ?: ""

                    )
                } catch (exception: IllegalArgumentException) {
                    null
                }
                val errorMessage = errorResponse?.errorMessage

                if (errorMessage != null) {
                    Result.Failed(errorMessage)
                } else {
                    Result.UnknownError
                }
            }
            is BodyErrorResponse,
            is ApiErrorWithRetry,
            is NoContentResponse -> {
                Result.UnknownError
            }
        }

        return result
    }
}
