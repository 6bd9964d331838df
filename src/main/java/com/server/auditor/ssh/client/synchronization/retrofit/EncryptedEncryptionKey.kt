/*
 * Serializable record of an encrypted key; when decoding, only encrypted_with must be present,
 * while original_key and encrypted_key fall back to their default values.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EncryptedEncryptionKey(

    @SerialName("original_key")
    val originalKey: Long? = null,
    @SerialName("encrypted_key")
    val encryptedKey: String = "",
    @SerialName("encrypted_with")
    val encryptedWith: EncryptedWith,
)
