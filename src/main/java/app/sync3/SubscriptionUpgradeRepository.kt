/*
 * Requests a subscription upgrade through an authenticated REST client on the injected network
 * dispatcher and reports the outcome as an UpgradeResult. Responses with a non-success status are
 * mapped by HTTP code, IO failures become NetworkError and any other exception is carried inside
 * Error.
 */
package app.sync3

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response

class SubscriptionUpgradeRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class UpgradeResult {
        data object Success : UpgradeResult()
        data object UnknownError : UpgradeResult()
        data object NetworkError : UpgradeResult()
        data class Error(
            val exception: Exception,
        ) : UpgradeResult()

        data object RestrictedError : UpgradeResult()
    }

    /**
     * Only 403 gets its own result, RestrictedError; every other status, 401 included, becomes
     * UnknownError.
     */
    private fun Response<*>.mapErrorResponse(): UpgradeResult = when (code()) {
        401 -> UpgradeResult.UnknownError
        403 -> UpgradeResult.RestrictedError
        else -> UpgradeResult.UnknownError
    }

    suspend fun upgradeSubscription(): UpgradeResult {
        // A missing client yields UnknownError before any request is made.
        val restInterface =
            restApiClientFactory.createAuthenticatedRestApiClient() ?: return UpgradeResult.UnknownError

        return try {
            val response = withContext(networkDispatcher) {
                restInterface.requestSubscriptionUpgrade()
            }

            // Success depends only on the status code; the response body is never read.
            if (response.isSuccessful) {
                UpgradeResult.Success
            } else {
                response.mapErrorResponse()
            }
        } catch (e: IOException) {
            UpgradeResult.NetworkError
        } catch (e: Exception) {
            UpgradeResult.Error(e)
        }
    }
}
