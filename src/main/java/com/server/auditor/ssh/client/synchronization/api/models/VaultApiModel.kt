/*
 * Maps one vault's JSON fields onto Kotlin properties for kotlinx.serialization.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * When decoding, original_key may be missing and then becomes null; every other key must be
 * present or decoding fails.
 */
@Serializable
data class VaultApiModel(
    @SerialName("name")
    val name: String,
    @SerialName("id")
    val id: Long,
    @SerialName("is_default")
    var isDefault: Boolean,
    @SerialName("original_key")
    val originalKey: Long? = null,
    @SerialName("role")
    var role: String
)
