package com.server.auditor.ssh.client.synchronization.api.models.snippet

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * A snippet linked to a host, as a bulk posts it. References are the other item's id on the server, or
 * "<set>/<local id>" for an item posted in the same bulk.
 */
@Serializable
data class SnippetHostBulk(
    @SerialName("snippet") val snippetId: JsonPrimitive? = null,
    @SerialName("host") val hostId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : CommonBulkShareable()
