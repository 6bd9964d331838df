/*
 * Describes one known host in the bulk sync shape: host names and key go to the JSON fields
 * "hostnames" and "key", with the id, timestamp and encryption fields that KnownHostBulk declares.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Required

@Serializable
data class KnownHostBulkV3(
    @SerialName("hostnames")
    @Required
    @JvmField
    var hostname: String? = null,

    @SerialName("key")
    @Required
    @JvmField
    var publicKey: String? = null,

    @SerialName("local_id")
    override val localId: Long? = 0,

    @SerialName("id")
    override val remoteId: Long = 0,

    @SerialName("updated_at")
    override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,

    @SerialName("encrypted_with")
    override var encryptedWith: Long? = null
) : KnownHostBulk()
