package com.server.auditor.ssh.client.synchronization.api.models.snippet

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A snippet as the server answers it.
 */
@Serializable
data class SnippetFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
    @field:Encrypted @JvmField @SerialName("label") var label: String? = null,
    @field:Encrypted @JvmField @SerialName("script") var script: String? = null,
    @SerialName("close_after_run") val autoClose: Boolean = false,
    @JvmField @SerialName("package") val packageId: WithRecourseId? = null,
)
