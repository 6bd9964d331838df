package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account state in one response; team is null when the account is in no team.
 */
@Serializable
data class BulkAccountResponse(
    @SerialName("team")
    val team: TeamResponse? = null
)
