package com.server.auditor.ssh.client.synchronization.api.models

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedWith
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The key of one vault as the account receives it: the vault's original key id, the key encrypted for this
 * member (Base64) with the public key of whoever encrypted it, whether it is the default vault and the
 * member's role in it.
 */
@Serializable
data class EncryptionKeyApiModel(
    @SerialName("original_key") val originalKey: Long,
    @SerialName("encrypted_key") val encryptedKey: String,
    @SerialName("encrypted_with") val encryptedWith: EncryptedWith,
    @SerialName("is_default") val isDefault: Boolean = false,
    @SerialName("role") val role: String,
)
