/*
 * Holds one snippet package as it appears in a bulk sync payload, mapping each property to its
 * JSON key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if "label" is missing, even though it defaults to null; "id" defaults to 0 when
 * absent.
 */
@Serializable
data class PackageBulkV3(
    @kotlinx.serialization.Required @JvmField @SerialName("label") var label: String? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null
) : PackageBulk()
