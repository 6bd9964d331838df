/*
 * Serializable tag payload: a label, empty by default, and a version defaulting to 1.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.tag

import kotlinx.serialization.Serializable

@Serializable
data class TagContent(
    val label: String = "",
    val version: Int = 1
)
