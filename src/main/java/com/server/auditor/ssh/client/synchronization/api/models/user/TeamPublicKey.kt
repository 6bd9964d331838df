/*
 * Serializable record pairing a device id with an optional public key and generation time, both
 * null when absent from the JSON.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TeamPublicKey(
    @SerialName("device_id") val deviceId: Long,
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("generated_at") val generatedAt: String? = null
)
