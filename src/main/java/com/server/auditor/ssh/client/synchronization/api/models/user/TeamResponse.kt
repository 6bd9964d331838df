package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account's team; isOwner is required, so a team without it does not decode.
 */
@Serializable
data class TeamResponse(
    @SerialName("is_owner")
    val isOwner: Boolean
)
