/*
 * Holds one required encryptionSchema string, read from the serialized key encryption_schema.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainUser(
    @SerialName("encryption_schema")
    val encryptionSchema: String
)
