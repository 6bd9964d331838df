package com.server.auditor.ssh.client.synchronization.api.models.proxy

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A proxy as the server answers it.
 */
@Serializable
data class ProxyFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
    @SerialName("type") val type: String? = null,
    @field:Encrypted @JvmField @SerialName("hostname") var hostname: String? = null,
    @SerialName("port") val port: Int? = null,
    @SerialName("identity") val identityId: WithRecourseId? = null,
)
