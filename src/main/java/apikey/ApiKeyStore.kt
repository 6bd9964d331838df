package apikey

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.serialization.json.Json
import storage.KeyValueStorage

/**
 * Writes the signed-in account's API key where TermiusStorage reads it; null leaves no key (signed out).
 */
object ApiKeyStore {

    fun store(storage: KeyValueStorage, apiKey: ApiKey?) {
        val bytes = apiKey?.let { Json.encodeToString(ApiKey.serializer(), it).toByteArray(Charsets.UTF_8) }
        storage.put(API_KEY, bytes ?: ByteArray(0))
    }

    private const val API_KEY = "api_key"
}
