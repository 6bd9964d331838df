/*
 * Models three string lists under keys public_key, team and device; each defaults to null, so
 * absent keys decode.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TeamPublicKeyBadRequestResponse(
    @SerialName("public_key")
    val publicKey: List<String>? = null,
    @SerialName("team")
    val team: List<String>? = null,
    @SerialName("device")
    val device: List<String>? = null
)
