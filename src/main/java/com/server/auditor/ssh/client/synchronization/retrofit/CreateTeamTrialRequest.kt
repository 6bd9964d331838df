/*
 * Serializable request body that pairs a team name with a list of member invites under snake_case
 * JSON keys.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateTeamTrialRequest(

    @SerialName("team_name")
    val teamName: String,
    @SerialName("invites")
    val invites: List<TeamMemberInvite>,
)
