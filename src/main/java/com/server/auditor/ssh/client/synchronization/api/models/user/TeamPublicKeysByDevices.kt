/*
 * Serializable model that carries team users, their devices and public keys together in one
 * payload.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized field public_keys maps onto the publicKey property.
 */
@Serializable
data class TeamPublicKeysByDevices(
    val users: List<TeamPublicKeyUser>,
    val devices: List<TeamPublicKeyDevice>,
    @SerialName("public_keys")
    val publicKey: List<TeamPublicKey>
)
