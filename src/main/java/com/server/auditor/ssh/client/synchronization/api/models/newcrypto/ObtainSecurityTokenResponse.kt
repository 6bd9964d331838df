/*
 * Response body whose single token field is read from the JSON key token.
 */
package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ObtainSecurityTokenResponse(
    @SerialName("token")
    val token: String,
)
