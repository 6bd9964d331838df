/*
 * Maps the JSON field "username" to emailErrors, and an absent field yields an empty list, so
 * callers never get null.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordBadRequestResponse(
    @SerialName("username")
    val emailErrors: List<String> = emptyList()
)
