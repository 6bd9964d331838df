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
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.EncryptionKeyApiModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

/**
 * Fetches the user's vault encryption keys through an authenticated
 * `SyncRestInterface` and maps the outcome to a sealed [VaultKeysResult].
 *
 * - `requestVaultsKeysList()` runs on [networkDispatcher].
 * - Non-successful responses are mapped through `ApiErrorMapper.map()`.
 * - IOException -> [VaultKeysResult.NetworkError].
 * - Any other exception -> [VaultKeysResult.Error].
 * - No authenticated client -> [VaultKeysResult.UnknownError].
 */
class VaultKeysRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class VaultKeysResult {

        /** Successful response carrying the non-null encryption key data list. */
        data class Success(val encryptionKeyData: List<EncryptionKeyApiModel>) : VaultKeysResult()

        /**
         * The server returned an error payload carrying an error [message].
         */
        data class Failed(val message: String) : VaultKeysResult()

        /**
         * A failure without a readable error message.
         */
        data object UnknownError : VaultKeysResult()

        /**
         * The request failed with an IOException.
         */
        data object NetworkError : VaultKeysResult()

        /**
         * Any other exception raised while fetching or mapping the response.
         */
        data class Error(val exception: Exception) : VaultKeysResult()
    }

    /**
     * Fetch the user's vault encryption keys from the cloud.
     */
    suspend fun fetchVaultKeys(): VaultKeysResult {
        // A null client means no authenticated session, reported as UnknownError without any
        // network call.
        val client = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return VaultKeysResult.UnknownError
        // Both the request and the body mapping sit inside the try, so parsing failures also land
        // in the catch blocks below.
        return try {
            val response = withContext(networkDispatcher) {
                client.requestVaultsKeysList()
            }
            // A successful status with a null body is not treated as success; it goes through the
            // error mapper like any failed response.
            val body = response.body()
            if (response.isSuccessful && body != null) {
                VaultKeysResult.Success(body)
            } else {
                mapErrorToVaultKeysResult(ApiErrorMapper.map(response))
            }
        } catch (e: IOException) {
            // IOException must be caught before the general Exception clause, otherwise network
            // failures would surface as Error.
            VaultKeysResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            VaultKeysResult.Error(e)
        }
    }

    /**
     * Turns a mapped API error into a [VaultKeysResult]: [VaultKeysResult.Failed] when an
     * error message can be read, [VaultKeysResult.UnknownError] otherwise.
     */
    private fun mapErrorToVaultKeysResult(apiError: ApiError): VaultKeysResult = when (apiError) {
        is BadRequestErrorResponse -> {
            // A bad request yields Failed only when its parsed response carries a non-null error
            // message.
            apiError.errorResponse?.errorMessage?.let { VaultKeysResult.Failed(it) }
                ?: VaultKeysResult.UnknownError
        }
        is BodyErrorResponse, is ForbiddenResponse, is ErrorCodeResponse -> {
            // Decode the error body as a CommonApiErrorResponse; an unparseable body
            // falls through to UnknownError.
            val parsedPayload = try {
                // A missing error body becomes an empty string, which fails to decode and ends as
                // UnknownError.
                ServiceLocator.jsonConfig.decodeFromString<CommonApiErrorResponse>(
                    apiError.errorBody()?.string().orEmpty(),
                )
            } catch (e: IllegalArgumentException) {
                // Decoding errors from kotlinx.serialization are IllegalArgumentException
                // subclasses, so a malformed body lands here instead of escaping as Error.
                null
            }
            parsedPayload?.errorMessage?.let { VaultKeysResult.Failed(it) }
                ?: VaultKeysResult.UnknownError
        }
        is NoContentResponse,
        is ApiErrorWithRetry,
        -> VaultKeysResult.UnknownError
    }
}
