/*
 * Maps one history entry to and from JSON through kotlinx.serialization, pairing each snake_case
 * key with a Kotlin property and nesting the device record as HistoryDeviceInfo.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Timestamps stay raw strings and are never parsed here; updatedAt, host, createdAt and
 * encryptedWith may be null.
 */
@Serializable
data class HistoryConnectionModel(
    @SerialName("id")
    val id: Long,
    @SerialName("updated_at")
    val updatedAt: String?,
    @SerialName("device")
    val device: HistoryDeviceInfo,
    @SerialName("host")
    val host: Long?,
    @SerialName("created_at")
    val createdAt: String?,
    @SerialName("command")
    val command: String,
    @SerialName("timestamp")
    val timestamp: String,
    @SerialName("encrypted_with")
    val encryptedWith: Long?,
)
