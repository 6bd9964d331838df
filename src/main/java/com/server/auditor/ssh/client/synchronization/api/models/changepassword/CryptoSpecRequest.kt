/*
 * Holds two salt strings for a change-password request, serialized under fixed wire names.
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails unless "salt" and "hmac_salt" are present.
 */
@Serializable
data class CryptoSpecRequest(
    @SerialName("salt")
    val salt: String,
    @SerialName("hmac_salt")
    val hmacSalt: String
)
