/*
 * Models a response that may carry trial, account and team parts.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a JSON object missing any of these keys still decodes.
 */
@Serializable
data class CreateATeamResponse(
    @SerialName("trial")
    val trial: TrialResponse? = null,
    @SerialName("account")
    val account: AccountResponse? = null,
    @SerialName("team")
    val team: TeamResponse? = null
)
