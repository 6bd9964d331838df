/*
 * Request body carrying a Firebase token, serialized under the JSON key firebase_token.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sso

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetectFirebaseActionModel(
    @SerialName("firebase_token") val firebaseToken: String
)
