/*
 * Models an identity record for kotlinx.serialization, mapping each field to the JSON key named in
 * its SerialName; missing keys fall back to the constructor defaults.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.identity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IdentityContent(
    @SerialName("username")
    val username: String? = null,
    @SerialName("password")
    val password: String? = null,
    @SerialName("is_visible")
    val isVisible: Boolean = false,
    @SerialName("label")
    val label: String = "",
    @SerialName("version")
    val version: Int = 1
) {
    companion object {
        /**
         * Stores the plugin-generated serializer so callers can encode or decode this type.
         */
        val serializer: KSerializer<IdentityContent> = serializer()
    }
}
