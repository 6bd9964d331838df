/*
 * Fetches app settings from the sync server: it obtains an authenticated REST client, runs the
 * request on the injected network dispatcher and maps the HTTP response to a SettingsResult.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SettingsFetcher(
        private val restApiClientFactory: SyncRestApiClientFactory,
        private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class SettingsResult {
        data class Success(val settings: AppSettings) : SettingsResult()
        data class Failed(val code: Int) : SettingsResult()
        data object UnknownError : SettingsResult()
    }

    /**
     * @return [SettingsResult.UnknownError] if wasn't able to create client api
     */
    suspend fun fetchSettings(): SettingsResult {
        // A null client returns before any request is sent.
        val client = restApiClientFactory.createAuthenticatedRestApiClient() ?: return SettingsResult.UnknownError
        val settingsHTTPResponse =
                withContext(networkDispatcher) { client.fetchAppSettings() }
        // Success needs a successful status and a non-null body; anything else reports the
        // response's own code.
        return if (settingsHTTPResponse.isSuccessful && settingsHTTPResponse.body() != null) {
            val settings = settingsHTTPResponse.body()
            // Only a null from this second body read yields Failed(204).
            if (settings != null) SettingsResult.Success(settings) else SettingsResult.Failed(204)
        } else {
            SettingsResult.Failed(settingsHTTPResponse.code())
        }
    }
}
