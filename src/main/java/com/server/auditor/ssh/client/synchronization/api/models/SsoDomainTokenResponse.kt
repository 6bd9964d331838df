/*
 * Requires token; user defaults to null, so input lacking the user key still decodes.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainTokenResponse(
    @SerialName("token")
    val token: String,
    @SerialName("user")
    val user: SsoDomainUser? = null
)
