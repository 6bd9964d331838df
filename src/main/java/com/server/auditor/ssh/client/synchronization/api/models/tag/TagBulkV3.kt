/*
 * Serializable tag record for bulk transfer, mapping JSON keys onto TagBulk's identity, timestamp
 * and encryption-reference properties, plus a label.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When "id" is absent, remoteId defaults to 0, and updatedAt falls back to the shared
 * CommonBulkShareable default.
 */
@Serializable
data class TagBulkV3(
    @SerialName("label")
    @field:Encrypted
    @JvmField
    var label: String? = null,

    @SerialName("local_id")
    override val localId: Long? = null,

    @SerialName("id")
    override val remoteId: Long = 0L,

    @SerialName("updated_at")
    override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,

    @SerialName("encrypted_with")
    override var encryptedWith: Long? = null
) : TagBulk()
