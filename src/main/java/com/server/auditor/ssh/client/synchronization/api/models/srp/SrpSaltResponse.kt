/*
 * Response body carrying a salt and an identifier, both as strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields must be present when decoding, since neither has a default value.
 */
@Serializable
data class SrpSaltResponse(
    @SerialName("salt")
    val salt: String,
    @SerialName("identifier")
    val identifier: String,
)
