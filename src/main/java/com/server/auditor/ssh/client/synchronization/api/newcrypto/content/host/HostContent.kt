/*
 * Models host content for kotlinx serialization, mapping snake_case JSON keys such as os_name to
 * properties.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.host

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to their defaults, and only interaction_date may be null.
 */
@Serializable
internal data class HostContent @JvmOverloads constructor(
    @SerialName("label") val label: String = "",
    @SerialName("address") val address: String = "",
    @SerialName("os_name") val osName: String = "",
    @SerialName("backspace") val backspace: String = "default",
    @SerialName("interaction_date") val interactionDate: String? = null,
    @SerialName("version") val version: Int = 1,
)
