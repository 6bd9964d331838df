/*
 * Serializable record of a name, username and version; missing fields decode to empty strings and
 * version 1.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.key

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MultiKeyContent(
    @SerialName("name")
    val name: String = "",
    @SerialName("username")
    val username: String = "",
    @SerialName("version")
    val version: Int = 1
)
