/*
 * Defines a kotlinx-serialization record pairing an identity reference with an SSH config
 * reference, plus the CommonBulkShareable fields, under snake_case JSON keys.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity

import app.util.AnyJsonElementSerializer
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both references are typed Any? and use AnyJsonElementSerializer rather than a fixed type;
 * remoteId ("id") has no default, so decoding fails if it is absent.
 */
@Serializable
data class SharedSshConfigIdentityBulk(
    @SerialName("identity")
    @Serializable(with = AnyJsonElementSerializer::class)
    var identityId: Any? = null,

    @SerialName("ssh_config")
    @Serializable(with = AnyJsonElementSerializer::class)
    var sshConfigId: Any? = null,

    @SerialName("local_id")
    override val localId: Long? = null,

    @SerialName("id")
    override val remoteId: Long,

    @SerialName("updated_at")
    override var updatedAt: String? = null,

    @SerialName("encrypted_with")
    override var encryptedWith: Long? = null
): CommonBulkShareable()
