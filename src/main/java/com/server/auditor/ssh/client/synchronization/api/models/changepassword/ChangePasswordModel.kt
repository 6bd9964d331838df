package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The password change the server is asked for: the new SRP salt and the verifier made from the new password
 * (Base64), the key salts the account had, the two-factor code when the account has it on, and the security
 * token that proves the current password.
 */
@Serializable
data class ChangePasswordModel(
    @SerialName("salt")
    val salt: String,
    @SerialName("verifier")
    val verifier: String,
    @SerialName("old_salt")
    val oldSalt: String?,
    @SerialName("old_hmac_salt")
    val oldHmacSalt: String?,
    @SerialName("otp_token")
    val otpToken: String? = null,
    @SerialName("security_token")
    val securityToken: String? = null,
)
