package app.sync3

import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Tells whether the `Last Synced Time for bulk` marker has been stored in the
 * key-value repository.
 */
class BulkSyncTimeStore(
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * Reads on the IO dispatcher; a missing key, a null value and an empty string all count as no
     * bulk sync time stored.
     */
    suspend fun hasBulkSyncTime(): Boolean = withContext(ioDispatcher) {
        !insensitiveKeyValueRepository.getString(LAST_BULK_SYNC_TIME, "").isNullOrEmpty()
    }

    /**
     * Blocking variant of [hasBulkSyncTime]; wraps the suspending check in [runBlocking].
     */
    fun hasBulkSyncTimeBlocking(): Boolean = runBlocking { hasBulkSyncTime() }

    companion object {
        /**
         * Exact storage key, spaces included; renaming it would make existing stored markers
         * unreadable.
         */
        private const val LAST_BULK_SYNC_TIME = "Last Synced Time for bulk"
    }
}
