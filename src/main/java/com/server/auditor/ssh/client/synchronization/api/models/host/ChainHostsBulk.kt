package com.server.auditor.ssh.client.synchronization.api.models.host

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * A host chain as a bulk posts it: its hosts in chain order, each the host's id on the server, or
 * "<set>/<local id>" for a host posted in the same bulk.
 */
@Serializable
data class ChainHostsBulk(
    @SerialName("chaining_hosts") val chainingHosts: List<JsonPrimitive> = emptyList(),
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : CommonBulkShareable()
