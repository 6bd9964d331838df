package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's answer to a password change: the account's new API token and its key salts.
 */
@Serializable
data class ChangePasswordResponse(
    @SerialName("token")
    val token: String,
    @SerialName("salt")
    val salt: String,
    @SerialName("hmac_salt")
    val hmacSalt: String,
)
