package com.server.auditor.ssh.client.synchronization.api.models.host

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A host chain as the server answers it, its hosts in chain order.
 */
@Serializable
data class ChainHostsFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("chaining_hosts") val chainingHosts: List<WithRecourseId> = emptyList(),
)
