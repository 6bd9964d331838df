/*
 * Serializable history entry with a Long "id", a nested HistoryDeviceInfo object under "device",
 * and command and timestamp kept as plain strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryRemote(
    @SerialName("id") val id: Long,
    @SerialName("device") val device: HistoryDeviceInfo,
    @SerialName("command") val command: String,
    @SerialName("timestamp") val timestamp: String,
)
