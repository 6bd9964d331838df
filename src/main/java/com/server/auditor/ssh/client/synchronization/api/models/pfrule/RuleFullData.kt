package com.server.auditor.ssh.client.synchronization.api.models.pfrule

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A port forwarding rule as the server answers it.
 */
@Serializable
data class RuleFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @SerialName("type") val type: String? = null,
    @field:Encrypted @JvmField @SerialName("bound_address") var boundAddress: String? = null,
    @SerialName("local_port") val localPort: Int? = null,
    @field:Encrypted @JvmField @SerialName("hostname") var host: String? = null,
    @SerialName("remote_port") val remotePort: Int? = null,
    @SerialName("host") val hostId: WithRecourseId? = null,
)
