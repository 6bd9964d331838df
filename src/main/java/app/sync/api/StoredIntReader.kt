/*
 * Reads one value stored under a fixed key on the IO dispatcher and parses its UTF-8 text as an
 * integer.
 */
package app.sync.api

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import storage.KeyValueStorage

/**
 * Reads an integer stored as text in [KeyValueStorage], falling back to 0.
 */
class StoredIntReader(
    private val keyValueStorage: KeyValueStorage,
    private val ioDispatcher: CoroutineDispatcher,
) {
    companion object {}

    suspend fun readStoredInt(): Int {
        return withContext(ioDispatcher) {
            val bytes = keyValueStorage.get(
                "7465616D496E666F4D656D62657273436F756E74", byteArrayOf()
            )
            // "12" gives 12, while " 12", "12a", empty bytes or "2147483648" (overflow) all give
            // 0.
            String(bytes, Charsets.UTF_8).toIntOrNull() ?: 0
        }
    }
}
