/*
 * Records in the key-value repository that data has been shared, and reads that flag back. Every
 * access runs on the injected IO dispatcher, and the blocking variant lets callers outside
 * coroutines set the flag.
 */
package app.sync3

import androidx.core.content.edit
import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Owns the `was_data_shared` boolean flag in the key-value repository.
 */
class DataSharedFlagStore(
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun markDataShared() {
        withContext(ioDispatcher) {
            // The flag only goes from false to true here, so a repeat call reads it and returns
            // without writing.
            if (isDataShared()) {
                return@withContext
            }
            insensitiveKeyValueRepository.edit {
                putBoolean(WAS_DATA_SHARED, true)
            }
        }
    }

    /**
     * Blocking variant of [markDataShared]; wraps it in [runBlocking].
     */
    fun markDataSharedBlocking() {
        runBlocking { markDataShared() }
    }

    suspend fun isDataShared(): Boolean = withContext(ioDispatcher) {
        insensitiveKeyValueRepository.getBoolean(WAS_DATA_SHARED, false)
    }

    companion object {
        private const val WAS_DATA_SHARED = "was_data_shared"
    }
}
