package com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A snippet package as the server answers it.
 */
@Serializable
data class PackageFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @JvmField @SerialName("label") var label: String? = null,
)
