/*
 * Request body pairing a security token with an SRP verifier and salt, all sent as strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps securityToken to the snake_case security_token JSON key.
 */
@Serializable
data class SrpMigrationOldPasswordRequest(
    @SerialName("security_token")
    val securityToken: String,
    @SerialName("verifier")
    val verifier: String,
    @SerialName("salt")
    val salt: String,
)
