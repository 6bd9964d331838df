/*
 * Models a known-host record for kotlinx.serialization, with hostnames and key as single strings
 * that default to empty.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.knownhost

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KnownHostContent(
    @SerialName("hostnames")
    val hostnames: String = "",
    @SerialName("key")
    val key: String = "",
    @SerialName("version")
    val version: Int = 1
) {
    companion object {
        /**
         * Stores the generated serializer for encoding and decoding.
         */
        val serializer: KSerializer<KnownHostContent> = serializer()
    }
}
