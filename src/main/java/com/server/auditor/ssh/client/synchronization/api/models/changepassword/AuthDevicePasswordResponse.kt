/*
 * Holds a decoded response pairing a crypto specification with a token, read from the serialized
 * keys "cryptospec" and "token".
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Neither field has a default, so decoding fails when either key is missing.
 */
@Serializable
data class AuthDevicePasswordResponse(
    @SerialName("cryptospec")
    val cryptoSpec: CryptoSpecResponse,
    @SerialName("token")
    val token: String,
)
