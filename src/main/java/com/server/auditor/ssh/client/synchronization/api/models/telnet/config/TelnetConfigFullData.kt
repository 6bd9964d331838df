package com.server.auditor.ssh.client.synchronization.api.models.telnet.config

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Telnet settings as the server answers them.
 */
@Serializable
data class TelnetConfigFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("port") val port: Int? = null,
    @SerialName("identity") val identityId: WithRecourseId? = null,
    @SerialName("charset") val charset: String? = null,
    @SerialName("color_scheme") val colorScheme: String? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
)
