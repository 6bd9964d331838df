/*
 * Sends a device's activation status to the server through an authenticated REST client and turns
 * the HTTP reply into an ActivationResult.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DeviceActivator(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun activateDevice(device: MobileDevice): ActivationResult {
        // A null client sends nothing and yields UnknownError; otherwise the HTTP code is kept,
        // e.g. 204 gives Success(204), 403 gives Failed(403).
        return restApiClientFactory.createAuthenticatedRestApiClient()?.let { sri ->
            val apiResponse = withContext(networkDispatcher) { sri.putDeviceActivationStatus(device) }
            if (apiResponse.isSuccessful) ActivationResult.Success(apiResponse.code())
            else ActivationResult.Failed(apiResponse.code())
        } ?: ActivationResult.UnknownError
    }

    sealed class ActivationResult {
        data class Failed(val code: Int) : ActivationResult()
        data class Success(val code: Int) : ActivationResult()
        data object UnknownError : ActivationResult()
    }
}
