/*
 * Models group content for kotlinx serialization; missing label or version keys decode as an empty
 * string and 1.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.group

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GroupContent @JvmOverloads constructor(
    @SerialName("label") val label: String = "",
    @SerialName("version") val version: Int = 1,
)
