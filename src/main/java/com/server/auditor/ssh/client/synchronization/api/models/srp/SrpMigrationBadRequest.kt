package com.server.auditor.ssh.client.synchronization.api.models.srp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The reasons a 400 answer to the move to the new encryption gives, field by field.
 */
@Serializable
data class SrpMigrationBadRequest(
    @SerialName("security_token")
    val securityToken: List<String>? = null,
)
