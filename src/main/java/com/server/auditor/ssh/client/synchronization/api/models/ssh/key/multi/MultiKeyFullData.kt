package com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi

import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A multi-key as the server answers it.
 */
@Serializable
data class MultiKeyFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
    @field:Encrypted @JvmField @SerialName("name") var name: String? = null,
    @field:Encrypted @JvmField @SerialName("username") var username: String? = null,
)
