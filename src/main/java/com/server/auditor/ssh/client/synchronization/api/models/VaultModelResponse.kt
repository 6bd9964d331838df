/*
 * Decodes a vault list response into a meta block plus an objects array, with each element read as
 * a VaultApiModel.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.Meta
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
data class VaultModelResponse(
    @SerialName("meta")
    val meta: Meta,
    @SerialName("objects")
    val objects: List<VaultApiModel>
)
