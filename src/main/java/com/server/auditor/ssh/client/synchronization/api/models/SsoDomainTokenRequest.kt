/*
 * Wraps one required authCode string, serialized under the key auth_code.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainTokenRequest(
    @SerialName("auth_code")
    val authCode: String
)
