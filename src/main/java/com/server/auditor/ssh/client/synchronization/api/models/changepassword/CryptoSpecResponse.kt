/*
 * Carries two salt strings, read from the JSON keys "salt" and "hmac_salt".
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either key is absent.
 */
@Serializable
data class CryptoSpecResponse(
    @SerialName("salt")
    val salt: String,
    @SerialName("hmac_salt")
    val hmacSalt: String,
)
