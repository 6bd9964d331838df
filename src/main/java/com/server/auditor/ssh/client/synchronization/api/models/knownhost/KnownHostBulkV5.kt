/*
 * Describes one known host in the bulk sync shape as a single content value, with the id,
 * timestamp and encryption fields that KnownHostBulk declares.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class KnownHostBulkV5(
    @SerialName(CONTENT_SERIAL_NAME)
    @Transient
    @JvmField
    var content: String? = null,

    @SerialName("local_id")
    override val localId: Long? = 0,

    @SerialName("id")
    override val remoteId: Long = 0,

    @SerialName("updated_at")
    override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,

    @SerialName("encrypted_with")
    override var encryptedWith: Long? = null
) : KnownHostBulk() {
    companion object {
        const val CONTENT_SERIAL_NAME = "content"
    }
}
