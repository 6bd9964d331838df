package com.server.auditor.ssh.client.synchronization.api.models.snippet

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * A snippet with its title and script encrypted.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class SnippetBulkV3(
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @field:Encrypted @JvmField @SerialName("script") var script: String? = null,
    @SerialName("close_after_run") val autoClose: Boolean = false,
    @SerialName("package") val packageId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : SnippetBulk()
