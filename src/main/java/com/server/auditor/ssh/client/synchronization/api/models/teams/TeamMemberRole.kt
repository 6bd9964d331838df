package com.server.auditor.ssh.client.synchronization.api.models.teams

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A team member's role as the server names it; the text is what invitations send as the role.
 */
@Serializable
enum class TeamMemberRole(private val value: String) {
    @SerialName("Owner")
    OWNER("Owner"),
    @SerialName("Member")
    MEMBER("Member"),
    @SerialName("Editor")
    EDITOR("Editor");

    override fun toString(): String = value
}
