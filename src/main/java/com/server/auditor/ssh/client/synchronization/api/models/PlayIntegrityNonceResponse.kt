/*
 * Carries the nonce string decoded from a JSON object's nonce key.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayIntegrityNonceResponse(
    @SerialName("nonce")
    val nonce: String
)
