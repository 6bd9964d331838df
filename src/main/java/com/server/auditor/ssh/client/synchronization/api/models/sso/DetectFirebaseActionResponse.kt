/*
 * Response body whose single field is read from the JSON key action as raw text.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sso

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetectFirebaseActionResponse(
    @SerialName("action") val action: String
)
