package com.server.auditor.ssh.client.synchronization.api.models.ssh.key

import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An SSH key as the server answers it.
 */
@Serializable
data class SshKeyFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @field:Encrypted @JvmField @SerialName("passphrase") var passphrase: String? = null,
    @field:Encrypted @JvmField @SerialName("private_key") var privateKey: String? = null,
    @field:Encrypted @JvmField @SerialName("public_key") var publicKey: String? = null,
    @SerialName("key_type") val keyType: String? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
)
