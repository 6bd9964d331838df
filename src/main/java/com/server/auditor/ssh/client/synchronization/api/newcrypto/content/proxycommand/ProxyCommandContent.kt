/*
 * Holds a proxy's type, hostname, port and version as JSON-serializable content; any field missing
 * from the JSON takes its default.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.proxycommand

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProxyCommandContent(
    @SerialName("type")
    val type: String = "http",
    @SerialName("hostname")
    val hostname: String = "",
    @SerialName("port")
    val port: Int = 3128,
    @SerialName("version")
    val version: Int = 1
) {
    companion object {
        /**
         * Caches the generated serializer once, so callers can encode or decode this class through
         * it.
         */
        val serializer: KSerializer<ProxyCommandContent> = serializer()
    }
}
