package com.server.auditor.ssh.client.synchronization.api.models.knownhost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A known host as the server answers it.
 */
@Serializable
data class KnownHostFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @JvmField @SerialName("hostnames") var hostname: String? = null,
    @JvmField @SerialName("key") var publicKey: String? = null,
)
