/*
 * Models a certificate record for sync as a kotlinx-serializable data class extending
 * CertificateBulk. The ssh_key field is encoded through AnyJsonElementSerializer, so it can hold
 * any JSON value.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity

import kotlinx.serialization.Transient
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.util.AnyJsonElementSerializer

/**
 * Content is marked Transient, so kotlinx serialization neither writes nor reads it and decoding
 * leaves it null.
 */
@Serializable
data class CertificateBulkV5(
    @JvmField
    @Transient
    @SerialName(CONTENT_SERIAL_NAME)
    var content: String? = null,
    @SerialName("ssh_key")
    override var sshKeyId: @Serializable(with = AnyJsonElementSerializer::class) Any? = null,
    @SerialName("local_id")
    override val localId: Long? = null,
    @SerialName("id")
    override val remoteId: Long = 0,
    @SerialName("updated_at")
    override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with")
    override var encryptedWith: Long? = null,
) : CertificateBulk() {
    companion object {
        /**
         * The compile-time constant is the serial name given to content.
         */
        const val CONTENT_SERIAL_NAME = "content"
    }
}
