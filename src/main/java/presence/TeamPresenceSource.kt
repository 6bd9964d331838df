package presence

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.sync.api.PendingInvitesFetcher
import app.sync.api.TeamMembersFetcher
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberRole
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Who of the account's team is online, as the server tells it: each member with whether they were seen lately,
 * then the e-mails invited that have not joined yet (id 0, never online). Read once each time the list is
 * observed; a failed read gives an empty list.
 */
class TeamPresenceSource(
    private val teamMembersFetcher: TeamMembersFetcher,
    private val pendingInvitesFetcher: PendingInvitesFetcher,
) {

    constructor(clientFactory: SyncRestApiClientFactory, networkDispatcher: CoroutineDispatcher) : this(
        TeamMembersFetcher(clientFactory, networkDispatcher),
        PendingInvitesFetcher(clientFactory, networkDispatcher)
    )

    val presenceLiveData: LiveData<List<TeamUser>> = liveData { emit(loadTeamUsers()) }

    /**
     * Presence is each member's last call to the server: this call marks the account online with its team.
     */
    suspend fun startPresence() {
        teamMembersFetcher.fetchTeamMembers()
    }

    /** Nothing is held open for presence: without calls the account shows offline after a few minutes. */
    fun stopPresence() = Unit

    suspend fun loadTeamUsers(): List<TeamUser> {
        val members = (teamMembersFetcher.fetchTeamMembers() as? TeamMembersFetcher.Result.Success)
            ?.inviteResponse?.objects.orEmpty()
            .map { TeamUser(it.id, it.email, it.email, it.fullName, it.role, it.isOnline) }
        val invites = (pendingInvitesFetcher.fetchPendingInvites() as? PendingInvitesFetcher.Result.Success)
            ?.inviteResponse?.objects.orEmpty()
            .map { TeamUser(0, it.email, it.email, null, it.role, false) }
        return members + invites
    }

    /**
     * A team member or invited e-mail; an invitation has id 0 as it has no account yet.
     */
    class TeamUser(
        private val id: Long,
        private val username: String,
        private val email: String,
        private val fullName: String?,
        private val role: TeamMemberRole,
        private val isOnline: Boolean,
    ) {
        fun id() = id
        fun username() = username
        fun email() = email
        fun fullName() = fullName
        fun role() = role
        fun isOnline() = isOnline
    }
}
