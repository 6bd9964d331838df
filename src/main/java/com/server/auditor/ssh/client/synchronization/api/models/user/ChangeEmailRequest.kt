/*
 * Carries a new email address together with a security token for an email change request.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The otpToken may be left out, and it then defaults to null.
 */
@Serializable
data class ChangeEmailRequest(
    @SerialName("email")
    val email: String,
    @SerialName("security_token")
    val securityToken: String,
    @SerialName("otp_token")
    val otpToken: String? = null
)
