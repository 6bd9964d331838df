/*
 * Serializable telnet settings payload; port, charset and color scheme default to null, and
 * version defaults to 1.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.telnetconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Color scheme is serialized under the key color_scheme.
 */
@Serializable
data class TelnetConfigContent(
    val port: Int? = null,
    val charset: String? = null,
    @SerialName("color_scheme") val colorScheme: String? = null,
    val version: Int = 1
)
