/*
 * Sends the given app settings to the sync server through an authenticated REST client, running
 * the call on the injected network dispatcher and reducing the HTTP response to a SaveResult.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SettingsSaver(
        private val restApiClientFactory: SyncRestApiClientFactory,
        private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class SaveResult {
        data class Success(val code: Int) : SaveResult()
        data class Failed(val code: Int) : SaveResult()
        data object UnknownError : SaveResult()
    }


    /**
     *  @return [SaveResult.UnknownError] if wasn't able to create client api
     */
    suspend fun saveSettings(settings: AppSettings): SaveResult {
        // Without a client nothing is sent.
        val client = restApiClientFactory.createAuthenticatedRestApiClient() ?: return SaveResult.UnknownError
        // Exceptions thrown by the call are not caught here.
        val settingsHTTPResponse =
                withContext(networkDispatcher) { client.putAppSettings(settings) }
        // The response body is ignored; only the status decides the outcome.
        return if (settingsHTTPResponse.isSuccessful) {
            SaveResult.Success(settingsHTTPResponse.code())
        } else {
            SaveResult.Failed(settingsHTTPResponse.code())
        }
    }
}
