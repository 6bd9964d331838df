/*
 * Serializes a bulk history request that pairs HistoryLocal records under "objects" with ids under
 * "deleted".
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryBulkRequest(
    @SerialName("objects") val mObjects: List<HistoryLocal>,
    @SerialName("deleted") val mDeleted: List<Long>,
)
