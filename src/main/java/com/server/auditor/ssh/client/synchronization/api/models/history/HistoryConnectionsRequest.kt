/*
 * Serializes one request holding HistoryLocal entries, ids listed for deletion, and the last
 * history id and last deleted-item id, either of which may be null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryConnectionsRequest(
    @SerialName("historyconnection_set")
    val historyConnections: List<HistoryLocal>,
    @SerialName("delete_historyconnection_set")
    val deleteHistoryConnectionIds: List<Long>,
    @SerialName("history_last_id")
    val historyLastId: Long?,
    @SerialName("deleted_item_last_id")
    val deletedItemLastId: Long?,
)
