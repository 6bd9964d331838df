/*
 * Serializable holder for an auth URL, read from and written to the JSON field "auth_url".
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainAuthUrlResponse(
    @SerialName("auth_url")
    val authUrl: String
)
