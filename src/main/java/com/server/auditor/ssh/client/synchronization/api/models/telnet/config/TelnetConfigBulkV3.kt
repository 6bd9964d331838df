package com.server.auditor.ssh.client.synchronization.api.models.telnet.config

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Telnet settings.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class TelnetConfigBulkV3(
    @SerialName("port") val port: Int? = null,
    @SerialName("identity") val identityId: JsonPrimitive? = null,
    @SerialName("charset") val charset: String? = null,
    @SerialName("color_scheme") val colorScheme: String? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : TelnetConfigBulk()
