/*
 * Serializable holder for the secret, issuer and account of a TOTP registration.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.Serializable

@Serializable
data class RegisterTOTPResponse(
    val secret: String,
    val issuer: String,
    val account: String,
)
