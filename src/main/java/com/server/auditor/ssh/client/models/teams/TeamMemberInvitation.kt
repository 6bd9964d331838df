package com.server.auditor.ssh.client.models.teams

import android.os.Parcelable
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberRole
import kotlinx.parcelize.Parcelize

/**
 * A colleague to invite as a screen edits it: the e-mail and the role it gets.
 */
@Parcelize
data class TeamMemberInvitation(
    var email: String = "",
    var role: TeamMemberRole = TeamMemberRole.MEMBER,
) : Parcelable
