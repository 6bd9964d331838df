package com.server.auditor.ssh.client.synchronization.api.submodels

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reference to another synced item as the server answers it: the item's id on the server.
 */
@Serializable
data class WithRecourseId(
    @SerialName("id") val id: Long
)
