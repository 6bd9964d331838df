/*
 * Serializable user id and email, both required when decoding.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.Serializable

@Serializable
data class TeamPublicKeyUser(
    val id: Long,
    val email: String
)
