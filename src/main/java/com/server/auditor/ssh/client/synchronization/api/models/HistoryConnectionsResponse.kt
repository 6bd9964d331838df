/*
 * Decodes a JSON history reply that carries host interactions, history connections and the ids of
 * deleted history connections, mapping the server's keys onto Kotlin property names.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryConnectionModel
import com.server.auditor.ssh.client.synchronization.api.models.history.HostInteractionModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The three lists have no defaults, so a reply missing any of those keys fails to decode, while a
 * missing deleted_item_last_id becomes null.
 */
@Serializable
data class HistoryConnectionsResponse(
    @SerialName("hostinteraction_set")
    val hostInteractions: List<HostInteractionModel>,
    @SerialName("historyconnection_set")
    val historyConnections: List<HistoryConnectionModel>,
    @SerialName("deleted_historyconnection_set")
    val deleteHistoryConnectionIds: List<Long>,
    @SerialName("deleted_item_last_id")
    val deletedItemLastId: Long? = null,
)
