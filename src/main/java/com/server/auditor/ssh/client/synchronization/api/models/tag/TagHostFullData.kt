package com.server.auditor.ssh.client.synchronization.api.models.tag

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A tag put on a host, as the server answers it.
 */
@Serializable
data class TagHostFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("tag") val tagId: WithRecourseId? = null,
    @SerialName("host") val hostId: WithRecourseId? = null,
)
