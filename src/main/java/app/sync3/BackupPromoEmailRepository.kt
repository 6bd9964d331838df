/*
 * Sends the backup-and-sync promo email request through an authenticated REST client and turns the
 * HTTP outcome into a SyncResult. sendBackupPromoEmail gets a client from the injected factory and
 * runs the request on the IO executor. Unsuccessful responses go to ApiErrorMapper, and the
 * private toResult extension converts the resulting ApiError subtype into Failed, ThrottlingError
 * or UnknownError. No state is kept between calls besides the factory.
 */
package app.sync3

import app.di.ServiceLocator
import com.server.auditor.ssh.client.models.ApiError
import com.server.auditor.ssh.client.models.ApiErrorWithRetry
import com.server.auditor.ssh.client.models.BadRequestErrorResponse
import com.server.auditor.ssh.client.models.BodyErrorResponse
import com.server.auditor.ssh.client.models.ErrorCodeResponse
import com.server.auditor.ssh.client.models.ForbiddenResponse
import com.server.auditor.ssh.client.models.NoContentResponse
import com.server.auditor.ssh.client.models.ApiErrorMapper
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

/**
 * Sends the backup promo email and maps every outcome, including thrown exceptions, to a
 * SyncResult so callers never see an exception from this call, except coroutine cancellation.
 */
class BackupPromoEmailRepository(private val restApiClientFactory: SyncRestApiClientFactory) {
    /**
     * Error wraps an unexpected exception, Failed holds a server-supplied error message, and
     * ThrottlingError holds the retry delay in seconds.
     */
    sealed class SyncResult {
        data object Success : SyncResult()
        data object NetworkError : SyncResult()
        data object UnknownError : SyncResult()
        data class Error(val exception: Exception) : SyncResult()
        data class Failed(val message: String) : SyncResult()
        data class ThrottlingError(val seconds: Int) : SyncResult()
    }

    suspend fun sendBackupPromoEmail(): SyncResult {
        // If the factory returns null, UnknownError is returned and no request is made.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return SyncResult.UnknownError
        return try {
            val response = withContext(ServiceLocator.ioExecutor) {
                sri.sendBackUpAndSyncPromoEmail()
            }
            when (response.isSuccessful) {
                true -> SyncResult.Success
                false -> ApiErrorMapper.map(response).toResult()
            }
        } catch (exception: IOException) {
            SyncResult.NetworkError
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            SyncResult.Error(exception)
        }
    }

    /**
     * Failed is produced only when a message is present, for example a bad request with message
     * "x" gives Failed("x"), and one without a message gives UnknownError; a retryAfter of 30
     * gives ThrottlingError(30).
     */
    private fun ApiError.toResult(): SyncResult = when (this) {
        is BadRequestErrorResponse -> errorResponse?.errorMessage?.let { SyncResult.Failed(it) } ?: SyncResult.UnknownError
        is ApiErrorWithRetry -> retryAfter()?.let { SyncResult.ThrottlingError(it) } ?: SyncResult.UnknownError
        is ErrorCodeResponse -> {
            // A body that cannot be parsed is treated as having no error message
            val errorResponse = try {
                val json = ServiceLocator.jsonConfig
                json.decodeFromString<CommonApiErrorResponse>(errorBody()?.string() ?: "")
            } catch (exception: IllegalArgumentException) {
                null
            }
            errorResponse?.errorMessage?.let { SyncResult.Failed(it) } ?: SyncResult.UnknownError
        }
        is ForbiddenResponse, is BodyErrorResponse, is NoContentResponse -> SyncResult.UnknownError
    }
}
