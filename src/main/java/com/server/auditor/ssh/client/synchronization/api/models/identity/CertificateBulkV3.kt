package com.server.auditor.ssh.client.synchronization.api.models.identity

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * An SSH certificate with its text encrypted.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class CertificateBulkV3(
    @field:Encrypted @JvmField @SerialName("certificate") var certificate: String? = null,
    @SerialName("ssh_key") override val sshKeyId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : CertificateBulk()
