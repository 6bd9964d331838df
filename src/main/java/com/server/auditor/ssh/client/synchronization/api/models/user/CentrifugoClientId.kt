/*
 * Wraps one client id string, read from the JSON key "client".
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CentrifugoClientId(
    @SerialName("client")
    val clientId: String
)
