package com.server.auditor.ssh.client.synchronization.api.models.identity

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * An identity with its title, user name and password encrypted.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class IdentityBulkV3(
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @field:Encrypted @JvmField @SerialName("username") var username: String? = null,
    @field:Encrypted @JvmField @SerialName("password") var password: String? = null,
    @SerialName("is_visible") val isVisible: Boolean = false,
    @SerialName("ssh_key") val sshKeyId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : IdentityBulk()
