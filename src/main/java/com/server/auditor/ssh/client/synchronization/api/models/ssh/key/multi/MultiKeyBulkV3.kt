/*
 * Declares one multi-key record that kotlinx serialization maps to and from snake_case JSON keys,
 * with name and username carrying the Encrypted annotation.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi

import crypto.Encrypted as EncryptedField
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding JSON that lacks a key leaves localId and remoteId at 0
 * and updatedAt at CommonBulkShareable.defaultUpdatedAt.
 */
@Serializable
data class MultiKeyBulkV3(

    @field:EncryptedField @JvmField @SerialName("name") var name: String? = null,
    @field:EncryptedField @JvmField @SerialName("username") var username: String? = null,
    @SerialName("local_id") override val localId: Long = 0,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null

) : MultiKeyBulk()
