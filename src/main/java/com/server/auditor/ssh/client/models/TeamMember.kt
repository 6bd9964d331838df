package com.server.auditor.ssh.client.models

/**
 * A row of the team presence list: the team's owner, a member or an editor with whether they are online, or the
 * row telling that this device is online.
 */
sealed class TeamMember {
    abstract val username: String?

    data class Owner(
        override val username: String?,
        val email: String,
        val fullName: String?,
        val id: Long
    ) : TeamMember()

    data class Member(
        override val username: String?,
        val email: String,
        val fullName: String?,
        val id: Long,
        val isOnline: Boolean
    ) : TeamMember()

    data class Editor(
        override val username: String?,
        val email: String,
        val fullName: String?,
        val id: Long,
        val isOnline: Boolean
    ) : TeamMember()

    object Online : TeamMember() {
        override val username: String? = null
    }
}
