package com.server.auditor.ssh.client.synchronization.api.models.group

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A group as the server answers it, with its references by server id.
 */
@Serializable
data class GroupFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @SerialName("parent_group") val parentGroupId: WithRecourseId? = null,
    @SerialName("ssh_config") val sshConfigId: WithRecourseId? = null,
    @SerialName("telnet_config") val telnetConfigId: WithRecourseId? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
)
