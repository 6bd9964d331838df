/*
 * Holds an encrypted private key and its public key as one serializable body, with each property
 * mapped to a snake_case JSON name.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EncryptedPersonalKeySetRequest(
    @SerialName("encrypted_private_key")
    val encryptedPrivateKey: String,
    @SerialName("public_key")
    val publicKey: String
)
