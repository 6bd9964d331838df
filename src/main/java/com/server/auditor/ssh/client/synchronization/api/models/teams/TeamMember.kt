package com.server.auditor.ssh.client.synchronization.api.models.teams

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A member of the account's team as listTeamMembers answers it; is_online tells whether the member was seen lately.
 */
@Serializable
data class TeamMember(
    @SerialName("id")
    val id: Long,
    @SerialName("email")
    val email: String,
    @SerialName("full_name")
    val fullName: String? = null,
    @SerialName("role")
    val role: TeamMemberRole = TeamMemberRole.MEMBER,
    @SerialName("is_online")
    val isOnline: Boolean = false,
)

/** A page of the team's members. */
@Serializable
data class ListTeamMembersResponse(
    @SerialName("objects")
    val objects: List<TeamMember> = emptyList(),
)

/** An e-mail invited to the team that has not joined yet. */
@Serializable
data class TeamMemberInvitation(
    @SerialName("email")
    val email: String,
    @SerialName("role")
    val role: TeamMemberRole = TeamMemberRole.MEMBER,
)

/** A page of the team's pending invitations. */
@Serializable
data class ListPendingInvitesResponse(
    @SerialName("objects")
    val objects: List<TeamMemberInvitation> = emptyList(),
)
