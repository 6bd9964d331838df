package com.server.auditor.ssh.client.synchronization.api.models.snippet

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A snippet linked to a host, as the server answers it.
 */
@Serializable
data class SnippetHostFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("snippet") val snippetId: WithRecourseId? = null,
    @SerialName("host") val hostId: WithRecourseId? = null,
)
