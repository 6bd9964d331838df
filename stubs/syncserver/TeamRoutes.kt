package syncserver

import com.server.auditor.ssh.client.synchronization.api.models.teams.ListPendingInvitesResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListTeamMembersResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMember
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberInvitation
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberRole
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest
import kotlinx.serialization.json.Json
import requests.InviteRequestBody
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Stands in for the sync server's team routes: creating a team on a fourteen-day trial with its invitations,
 * inviting more e-mails (each once, with the role sent), the pending invitations and the members, a member being
 * online when the account called the server in the last five minutes (in place of the presence service). The
 * team's new encryption key goes to [VaultRoutes] like every key. Answers are (status, body) pairs that
 * [SyncServer] sends.
 */
class TeamRoutes(private val server: SyncServer) {

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /** The role each invitation was sent with, by team id and e-mail. */
    private val roles = mutableMapOf<Pair<Int, String>, TeamMemberRole>()

    /** The answer to a team route, null for other routes. */
    @Synchronized
    fun route(route: String, query: Map<String, String>, body: String, account: SyncServer.Account): Pair<Int, String>? {
        return when (route) {
            "postCreateTeamForTrial" -> {
                if (account.team != null) return 400 to """{"error":["The account is in a team already"]}"""
                val request = json.decodeFromString(CreateTeamTrialRequest.serializer(), body)
                if (request.teamName.isBlank()) return 400 to """{"team_name":["Enter the team's name"]}"""
                val team = server.createTeam(account, request.teamName)
                team.trialUntil = System.currentTimeMillis() + TRIAL_DAYS * DAY_MS
                account.userType = "Trial"
                request.invites.forEach { invite(team, it.email, TeamMemberRole.MEMBER) }
                val answer = CreateATeamResponse(
                    TrialResponse(true, iso(team.trialUntil)),
                    AccountResponse(login = account.email, email = account.email, planType = "Trial"),
                    TeamResponse(isOwner = true, name = team.name, status = "trial", userRole = TeamMemberRole.OWNER.toString())
                )
                201 to json.encodeToString(CreateATeamResponse.serializer(), answer)
            }
            "sendInvite" -> {
                val team = account.team ?: return 403 to """{"message":"The account is in no team"}"""
                val request = json.decodeFromString(InviteRequestBody.serializer(), body)
                val role = TeamMemberRole.entries.firstOrNull { it.toString() == request.role }
                    ?: return 400 to """{"role":["Unknown role"]}"""
                if (team.members.any { it.email == request.email } || request.email in team.invitations) {
                    return 400 to """{"email":["${request.email} is invited already"]}"""
                }
                invite(team, request.email, role)
                201 to ""
            }
            "listPendingTeamInvitations" -> {
                val team = account.team ?: return 403 to """{"message":"The account is in no team"}"""
                val invitations = page(team.invitations, query).map { TeamMemberInvitation(it, roles[team.id to it] ?: TeamMemberRole.MEMBER) }
                200 to json.encodeToString(ListPendingInvitesResponse.serializer(), ListPendingInvitesResponse(invitations))
            }
            "listTeamMembers" -> {
                val team = account.team ?: return 403 to """{"message":"The account is in no team"}"""
                val now = System.currentTimeMillis()
                val members = page(team.members, query).map {
                    val role = if (it == team.owner) TeamMemberRole.OWNER else TeamMemberRole.MEMBER
                    TeamMember(it.id.toLong(), it.email, null, role, now - it.lastSeen < PRESENCE_MS)
                }
                200 to json.encodeToString(ListTeamMembersResponse.serializer(), ListTeamMembersResponse(members))
            }
            else -> null
        }
    }

    private fun invite(team: SyncServer.Team, email: String, role: TeamMemberRole) {
        team.invitations += email
        roles[team.id to email] = role
    }

    private fun <T> page(items: List<T>, query: Map<String, String>): List<T> =
        items.drop(query["offset"]?.toIntOrNull() ?: 0).take(query["limit"]?.toIntOrNull() ?: items.size)

    private fun iso(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(millis)

    private companion object {
        const val TRIAL_DAYS = 14
        const val DAY_MS = 24 * 60 * 60 * 1000L
        const val PRESENCE_MS = 5 * 60 * 1000L
    }
}
