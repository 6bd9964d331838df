/*
 * Holds one tag record for bulk synchronization, serialized with kotlinx under snake_case keys and
 * extending TagBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class TagBulkV5(
    @Transient
    @JvmField
    @SerialName(CONTENT_SERIAL_NAME)
    var content: String? = null,
    @SerialName("local_id")
    override val localId: Long? = null,
    @SerialName("id")
    override val remoteId: Long = 0L,
    @SerialName("updated_at")
    override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with")
    override var encryptedWith: Long? = null,
) : TagBulk() {
    companion object {
        const val CONTENT_SERIAL_NAME = "content"
    }
}
