package app.sync3

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter

/**
 * The stored multi-keys, changed through the sync-aware adapter.
 */
class MultiKeyDBRepository(
    private val multiKeyDbAdapter: MultiKeyDBAdapter,
    private val multiKeyApiAdapter: MultiKeyApiAdapter
) {

    /**
     * Gives the multi-key with this local id the new name. True when the name changed and is now
     * stored for sync; false when it is the same or the multi-key is gone.
     */
    fun checkSyncRequired(id: Long, name: String): Boolean {
        val multiKey = multiKeyDbAdapter.getItemByLocalId(id) ?: return false
        if (multiKey.name == name) {
            return false
        }
        multiKey.name = name
        multiKeyApiAdapter.putItem(multiKey)
        return true
    }
}
