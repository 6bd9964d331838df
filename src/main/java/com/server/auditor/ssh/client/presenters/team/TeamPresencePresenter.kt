/*
 * Presenter for the team presence screen: it reports network state to the view on each attach,
 * exposes the presence LiveData from TeamPresenceSource, and turns raw team users into sorted
 * TeamMember entries. isOffline is set at construction and refreshed on every attach, so
 * checkOwnerRole reads whatever the latest attach computed. presenceJob is started once, when the
 * presenter is created, and sortTeamUsers awaits it to decide whether to append the Online entry.
 * Progress is shown on the first attach and hidden only by refreshPresenceStatus.
 */
package com.server.auditor.ssh.client.presenters.team

import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.app.TermiusStorage
import app.di.ServiceLocator
import app.util.NetworkUtils
import com.server.auditor.ssh.client.app.TermiusApplication
import presence.TeamPresenceSource
import app.sync2.TrialPromoShowedInteractor
import app.subscription.UserTypeProvider
import app.history.BulkAccountAccessStore
import com.server.auditor.ssh.client.contracts.team.TeamPresenceView
import com.server.auditor.ssh.client.models.TeamMember
import com.server.auditor.ssh.client.models.UserType
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberRole
import analytics.Analytics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class TeamPresencePresenter : MvpPresenter<TeamPresenceView>() {
    private val termiusStorage = TermiusStorage.getInstance()
    /**
     * Read once at construction; it is null when the stored apiKey is null, and that value is
     * passed unchanged to showOwnerUsername.
     */
    private val username = termiusStorage.apiKey?.username
    private val analytics: Analytics = Analytics.getInstance()
    private var isOffline: Boolean = !isOnline()

    private val teamPresenceSource = TeamPresenceSource(ServiceLocator.primarySyncClientFactory, ServiceLocator.networkDispatcher)

    private val presenceInteractor = UserTypeProvider(
        termiusStorage = termiusStorage,
        liveSharedPreferences = ServiceLocator.preferencesStore,
        trialPromoShowedInteractor = TrialPromoShowedInteractor(termiusStorage.insensitiveKeyValueRepository),
        accountAccessObjectsInteractor = BulkAccountAccessStore(ServiceLocator.preferencesStore)
    )

    /**
     * Started immediately in presenterScope, so it captures connectivity and the sync setting at
     * creation time; every later await returns that same result instead of checking again.
     */
    private val presenceJob = presenterScope.async {
        isOnline() && termiusStorage.isSyncEnabled
    }

    override fun attachView(view: TeamPresenceView?) {
        super.attachView(view)
        // Recomputed on every attach, so a view reattached after the device went offline is shown
        // the offline state and not the value from construction.
        isOffline = !isOnline()
        viewState.setOffline(isOffline)
        viewState.setOnline(!isOffline)

        // Exactly one of the two analytics events is sent per attach, matching the state just
        // pushed to the view.
        if (isOffline) {
            analytics.trackOfflineShown()
        } else {
            analytics.trackOnlineShown()
        }
    }

    fun getTeamPresence(): LiveData<List<TeamPresenceSource.TeamUser>> = teamPresenceSource.presenceLiveData

    fun refreshPresenceStatus() {
        presenterScope.launch {
            // Only reverses the showProgress from onFirstViewAttach; no presence data is fetched
            // here.
            viewState.hideProgress()
        }
    }

    fun checkOwnerRole() {
        presenterScope.launch {
            // Only a team owner (of a paid team or a trial) gets the username; every other user
            // type falls to the member status branch.
            when (presenceInteractor.loadUserType()) {
                is UserType.TeamOwner, is UserType.TeamTrialOwner -> viewState.showOwnerUsername(username)
                else -> viewState.showMemberStatus(isOffline)
            }
        }
    }

    fun sortTeamUsers(teamUsers: List<TeamPresenceSource.TeamUser>) {
        presenterScope.launch {
            // The when over role has no else branch, so every role must map to a TeamMember; Owner
            // carries no isOnline flag, while Member and Editor do.
            val mappedTeamUsers = teamUsers.map { teamUser ->
                when (teamUser.role()) {
                    TeamMemberRole.OWNER -> TeamMember.Owner(
                        username = teamUser.username(),
                        email = teamUser.email(),
                        fullName = teamUser.fullName(),
                        id = teamUser.id()
                    )
                    TeamMemberRole.MEMBER -> {
                        TeamMember.Member(
                            username = teamUser.username(),
                            email = teamUser.email(),
                            fullName = teamUser.fullName(),
                            id = teamUser.id(),
                            isOnline = teamUser.isOnline()
                        )
                    }
                    TeamMemberRole.EDITOR -> {
                        TeamMember.Editor(
                            username = teamUser.username(),
                            email = teamUser.email(),
                            fullName = teamUser.fullName(),
                            id = teamUser.id(),
                            isOnline = teamUser.isOnline()
                        )
                    }
                }
            }.toMutableList()

            try {
                val user = TeamMember.Online
                // Suspends until presenceJob finishes; if that job was cancelled, await throws
                // CancellationException, which is caught below.
                val isOnline = presenceJob.await()
                if (isOnline)
                    mappedTeamUsers.add(user)
            }
            catch (ex: CancellationException) {
                // On cancellation the list is shown without the online entry
            }

            // Lists with zero or one entry are already in order, so sorting is skipped.
            if (mappedTeamUsers.size > 1) {
                // Sorts in place by username, so the Online entry, if added, lands among the users
                // by its own username rather than at the end.
                mappedTeamUsers.sortWith(TeamUserComparator())
            }

            viewState.showTeamUsers(mappedTeamUsers)
        }
    }

    private fun isOnline() = NetworkUtils.isNetworkConnected(TermiusApplication.getAppContext())

    private class TeamUserComparator : Comparator<TeamMember> {
        override fun compare(o1: TeamMember, o2: TeamMember): Int {
            // compareValues orders a null value before any non-null value, so entries with no
            // username come first.
            return compareValues(o1.username, o2.username)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Shown only on the first attach of this presenter; later reattaches restore it from the
        // view state.
        viewState.showProgress()
    }
}
