package com.server.auditor.ssh.client.synchronization.api.models.host

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * A host with its title and address encrypted.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class HostBulkV3(
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @field:Encrypted @JvmField @SerialName("address") var address: String? = null,
    @SerialName("os_name") val osName: String? = null,
    @SerialName("group") val groupId: JsonPrimitive? = null,
    @SerialName("ssh_config") val sshConfigId: JsonPrimitive? = null,
    @SerialName("telnet_config") val telnetConfigId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : HostBulk()
