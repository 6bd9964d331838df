/*
 * Serializable history entry keyed by an integer "local_id", with its timestamp and command both
 * kept as plain strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryLocal(
    @SerialName("local_id") val localId: Int,
    @SerialName("timestamp") val timestamp: String,
    @SerialName("command") val command: String,
)
