/*
 * Serializes the email and redirect URL to JSON, where redirectUrl appears under the name
 * "redirect_url".
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainAuthUrlRequest(
    val email: String,
    @SerialName("redirect_url")
    val redirectUrl: String
)
