package com.server.auditor.ssh.client.synchronization.api.models.group

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * A group with its title encrypted with the account's password keys.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class GroupBulkV3(
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @SerialName("parent_group") val parentGroupId: JsonPrimitive? = null,
    @SerialName("ssh_config") val sshConfigId: JsonPrimitive? = null,
    @SerialName("telnet_config") val telnetConfigId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : GroupBulk()
