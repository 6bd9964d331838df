package com.server.auditor.ssh.client.synchronization.api.models.pfrule

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * A port forwarding rule with its title and addresses encrypted.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class RuleBulkV3(
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @SerialName("type") val type: String? = null,
    @field:Encrypted @JvmField @SerialName("bound_address") var boundAddress: String? = null,
    @SerialName("local_port") val localPort: Int? = null,
    @field:Encrypted @JvmField @SerialName("hostname") var host: String? = null,
    @SerialName("remote_port") val remotePort: Int? = null,
    @SerialName("host") val hostId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : RuleBulk()
