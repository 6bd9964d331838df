/*
 * Holds a bad-request JSON body whose "error" and "auth_code" string lists are each optional and
 * default to null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sso

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainTokenBadRequest (
    @SerialName("error")
    val errors: List<String>? = null,

    @SerialName("auth_code")
    val authCode: List<String>? = null
)
