/*
 * Keeps a single token string as UTF-8 bytes in a KeyValueStorage under one fixed key.
 */
package app.sync3

import kotlinx.coroutines.runBlocking
import storage.KeyValueStorage

class TokenStorage(
    private val keyValueStorage: KeyValueStorage,
) {
    companion object {
        private const val Key = "63656E747269667567655F617574685F746F6B656E"
        private val EMPTY_BYTES = byteArrayOf()
    }

    /**
     * The fallback is the same empty array that clearToken writes, so a cleared token reads back
     * exactly like one that was never saved.
     */
    suspend fun getToken(): String = keyValueStorage
        .get(Key, EMPTY_BYTES)
        .let { String(it, Charsets.UTF_8) }

    suspend fun saveToken(token: String) {
        val byteArray = token.toByteArray(Charsets.UTF_8)
        keyValueStorage.put(Key, byteArray)
    }

    suspend fun clearToken() {
        // Clearing overwrites the entry with an empty value rather than removing the key.
        keyValueStorage.put(Key, EMPTY_BYTES)
    }

    // Blocks the calling thread until the token has been cleared.
    fun clearTokenAsync() {
        runBlocking { clearToken() }
    }
}
