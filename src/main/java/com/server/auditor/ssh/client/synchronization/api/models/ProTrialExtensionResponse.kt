/*
 * Decodes the valid_until field of a JSON response, kept as raw unparsed text.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProTrialExtensionResponse(
    @SerialName("valid_until")
    val validUntil: String
)
