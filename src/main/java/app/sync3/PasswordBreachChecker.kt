/*
 * Asks the sync REST API for breached password hashes sharing a given hash prefix and folds the
 * outcome into a BreachCheckResult. checkPasswordBreach creates a fresh regular REST client per
 * call, runs the request on the injected network dispatcher, then classifies the response or the
 * thrown exception.
 */
package app.sync3

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class PasswordBreachChecker(
    private val apiClient: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Success carries the raw response body; Failed covers an unsuccessful status or a null body,
     * including a successful status with no body.
     */
    sealed class BreachCheckResult {
        data class Error(val exception: Exception) : BreachCheckResult()

        data object Failed : BreachCheckResult()

        data object NetworkError : BreachCheckResult()

        data class Success(val breachedHashes: String) : BreachCheckResult()
    }

    suspend fun checkPasswordBreach(hashPrefix: String): BreachCheckResult {
        val restApiClient = apiClient.createRegularRestApiClient()

        // I/O failures are reported as NetworkError, any other exception as Error.
        try {
            val response = withContext(networkDispatcher) {
                restApiClient.requestPasswordBreachCheck(hashPrefix)
            }
            val breachedHashes = response.body()
            return if (response.isSuccessful && breachedHashes != null) {
                BreachCheckResult.Success(breachedHashes)
            } else {
                BreachCheckResult.Failed
            }
        } catch (exception: IOException) {
            return BreachCheckResult.NetworkError
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            return BreachCheckResult.Error(exception)
        }
    }
}
