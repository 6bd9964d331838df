/*
 * Serializable record of an SSH key's passphrase, private key, public key and label, stored under
 * snake_case names such as private_key.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.key

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SshKeyContent(
    @SerialName("passphrase")
    val passphrase: String = "",
    @SerialName("private_key")
    val privateKey: String = "",
    @SerialName("public_key")
    val publicKey: String = "",
    @SerialName("label")
    val label: String = "",
    @SerialName("version")
    val version: Int = 1
) {
    companion object {
        /**
         * Exposes the generated serializer as a property for passing to encode and decode calls.
         */
        val serializer: KSerializer<SshKeyContent> = serializer()
    }
}
