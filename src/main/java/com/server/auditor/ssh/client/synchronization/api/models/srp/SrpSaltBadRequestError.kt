/*
 * Holds the detail message decoded from an error response body.
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Internal, so only code in this module can use it.
 */
@Serializable
internal data class SrpSaltBadRequestError(
    @SerialName("detail")
    val detail: String,
)
