/*
 * Pairs two required string tokens, serialized under the keys security_token and otp_token.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is missing.
 */
@Serializable
data class Auth2faModel(
    @SerialName("security_token")
    val securityToken: String,
    @SerialName("otp_token")
    val otpToken: String
)
