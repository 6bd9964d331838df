package app.sync

import apikey.ApiKeyStore
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/**
 * The signed-in account's id and API key, as the key-value sync stores them at sign-in; null when no account
 * signed in on this device yet.
 */
class AppApiKeyRepository(private val termiusStorage: TermiusStorage) {

    fun getUserId(): Int? = termiusStorage.keyValueStorage.get(USER_ID, null)
        ?.toString(Charsets.UTF_8)?.toIntOrNull()

    /** The stored API key; null when signed out. */
    val apiKey: ApiKey?
        get() = termiusStorage.apiKey

    fun saveApiKey(apiKey: ApiKey) = ApiKeyStore.store(termiusStorage.keyValueStorage, apiKey)

    companion object {
        const val USER_ID = "user_id"
    }
}
