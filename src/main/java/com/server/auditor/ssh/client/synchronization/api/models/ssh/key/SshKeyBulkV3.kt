package com.server.auditor.ssh.client.synchronization.api.models.ssh.key

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An SSH key with its title, passphrase and key material encrypted.
 */
@Serializable
data class SshKeyBulkV3(
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @field:Encrypted @JvmField @SerialName("passphrase") var passphrase: String? = null,
    @field:Encrypted @JvmField @SerialName("private_key") var privateKey: String? = null,
    @field:Encrypted @JvmField @SerialName("public_key") var publicKey: String? = null,
    @SerialName("key_type") val keyType: String? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : SshKeyBulk()
