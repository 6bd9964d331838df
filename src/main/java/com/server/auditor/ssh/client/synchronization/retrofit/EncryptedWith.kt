/*
 * Wraps one public key for kotlinx.serialization under the JSON field public_key.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EncryptedWith(
    @SerialName("public_key")
    val publicKey: String
)
