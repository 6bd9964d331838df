package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's answer to a username check: whether an account with that e-mail exists.
 */
@Serializable
data class UsernameCheckResponse(
    @SerialName("exists")
    val exists: Boolean
)
