package com.server.auditor.ssh.client.synchronization.api.models.identity

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An identity as the server answers it.
 */
@Serializable
data class IdentityFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @field:Encrypted @JvmField @SerialName("username") var username: String? = null,
    @field:Encrypted @JvmField @SerialName("password") var password: String? = null,
    @SerialName("is_visible") val isVisible: Boolean = false,
    @SerialName("ssh_key") val sshKeyId: WithRecourseId? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
)
