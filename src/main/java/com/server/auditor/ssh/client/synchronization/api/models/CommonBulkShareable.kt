package com.server.auditor.ssh.client.synchronization.api.models

/**
 * Base of the items a bulk posts: the local id the server echoes, the item's id on the server (0 for a new
 * item), the time of its change and the key it is encrypted with.
 */
abstract class CommonBulkShareable {
    abstract val localId: Long?
    abstract val remoteId: Long
    abstract var updatedAt: String?
    abstract var encryptedWith: Long?

    companion object {
        /** The change time of an item that was never stamped. */
        const val defaultUpdatedAt = "1970-01-01T00:00:00"
    }
}
