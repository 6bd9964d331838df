package com.server.auditor.ssh.client.synchronization.api.models.ssh.key.certificates

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An SSH certificate as the server answers it.
 */
@Serializable
data class SshCertificateFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
    @field:Encrypted @JvmField @SerialName("certificate") var certificate: String? = null,
    @SerialName("ssh_key") val sshKeyId: WithRecourseId? = null,
)
