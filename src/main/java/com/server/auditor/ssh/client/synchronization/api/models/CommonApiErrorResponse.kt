package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's plain error answer: one message for the whole request.
 */
@Serializable
data class CommonApiErrorResponse(
    @SerialName("message")
    val errorMessage: String? = null
)
