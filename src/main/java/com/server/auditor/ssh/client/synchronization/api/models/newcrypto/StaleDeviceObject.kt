package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A device (or a team member) that still has to take the new encryption.
 */
@Serializable
data class StaleDeviceObject(
    @SerialName("id")
    val id: Long,
    @SerialName("name")
    val name: String,
)
