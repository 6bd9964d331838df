/*
 * Serializable device record tied to a user id; the JSON keys os_version and user_id map onto
 * camelCase properties.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TeamPublicKeyDevice(
    val id: Long,
    val name: String,
    @SerialName("os_version") val osVersion: String,
    @SerialName("user_id") val userId: Long
)
