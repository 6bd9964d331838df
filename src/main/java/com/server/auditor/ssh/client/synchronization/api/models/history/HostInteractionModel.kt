/*
 * Serializable pair of a host's Long id and its "last_interacted_at" time, kept as a string.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HostInteractionModel(@SerialName("host") val host: Long, @SerialName("last_interacted_at") val lastInteractedAt: String)
