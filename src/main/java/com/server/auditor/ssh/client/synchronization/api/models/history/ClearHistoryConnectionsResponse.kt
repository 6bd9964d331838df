/*
 * Decoded form of a clear-history reply, listing the ids of deleted history connection entries.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When deleted_item_last_id is absent from the payload, deletedItemLastId decodes as null.
 */
@Serializable
data class ClearHistoryConnectionsResponse(
    @SerialName("deleted_historyconnection_set")
    val deleteHistoryConnectionIds: List<Long>,
    @SerialName("deleted_item_last_id")
    val deletedItemLastId: Long? = null
)
