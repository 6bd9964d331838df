package com.server.auditor.ssh.client.synchronization.api.models.proxy

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * A proxy with its host name encrypted.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class ProxyBulkV3(
    @SerialName("type") val type: String? = null,
    @field:Encrypted @JvmField @SerialName("hostname") var hostname: String? = null,
    @SerialName("port") val port: Int? = null,
    @SerialName("identity") val identityId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : ProxyBulk()
