package com.server.auditor.ssh.client.synchronization.api.models.tag

import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A tag as the server answers it.
 */
@Serializable
data class TagFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
)
