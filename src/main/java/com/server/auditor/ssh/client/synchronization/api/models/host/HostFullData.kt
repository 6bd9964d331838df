package com.server.auditor.ssh.client.synchronization.api.models.host

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A host as the server answers it.
 */
@Serializable
data class HostFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @field:Encrypted @JvmField @SerialName("address") var address: String? = null,
    @SerialName("os_name") val osName: String? = null,
    @SerialName("group") val group: WithRecourseId? = null,
    @SerialName("ssh_config") val sshConfig: WithRecourseId? = null,
    @SerialName("telnet_config") val telnetConfig: WithRecourseId? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
)
