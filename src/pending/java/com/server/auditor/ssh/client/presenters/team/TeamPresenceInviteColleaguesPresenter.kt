/*
 * Drives a screen where the user lists colleagues' emails and roles and sends them team
 * invitations, creating a team first if storage has none. Sending runs in three steps tracked by
 * state: team creation, uploading a new encryption key for the local key id, then one invite
 * request per non-blank email. The team creator and invite sender report back through callback
 * methods, which launch the next step. While isSending is true, edits and row additions are
 * ignored and the view's controls stay disabled; once every invite request has reported, team data
 * is synced and a result message is shown.
 */
package com.server.auditor.ssh.client.presenters.team

import android.text.Editable
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.team.TeamPresenceInviteColleaguesView
import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberRole
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import com.server.auditor.ssh.client.widget.ProgressButton
import analytics.Analytics
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import app.di.DependencyContainer
import app.di.ServiceLocator
import interactors.InviteInteractor
import interactors.LocalDataLoader
import app.account.TeamInviteSender
import app.sync.api.CreateTeamRepository
import app.sync.api.EncryptionKeyUploader
import app.sync.api.InviteSender
import teams.TeamCreator
import app.sync3.FullSyncRunner
import subscription.SubscriptionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import crypto.CryptoSystem
import teamowner.TeamOwnerRepository

/**
 * showCountOnSuccess decides whether the final message shows how many invites were accepted or
 * only a plain sent message.
 */
class TeamPresenceInviteColleaguesPresenter(private val showCountOnSuccess: Boolean) :
    MvpPresenter<TeamPresenceInviteColleaguesView>(),
    TeamCreator.Callback,
    TeamInviteSender.Callback {
    /**
     * Set at the start of every sending step and cleared only when the flow finishes, fails or is
     * cancelled; the IfIdle methods and the edit handlers check it so the invitation list cannot
     * change mid-send.
     */
    private val isSending = AtomicBoolean(false)
    private val invitations = ArrayList<TeamMemberInvitation>()
    /**
     * Number of invite callbacks still awaited; each onInviteSent or onInviteFailed call lowers it
     * by one, whatever the size of its list.
     */
    private val pendingRequests = AtomicInteger(0)
    /**
     * Sum of the list sizes reported by onInviteSent during the current run; it is reset to zero
     * before each run.
     */
    private val acceptedInvitations = AtomicInteger(0)
    /**
     * Records the last step started and is never reset, so after a failure processCurrentState
     * retries from that step. For example, if the key upload fails, the next call goes to
     * createTeamAndInvite and team creation is not repeated.
     */
    private var state: State = State.TeamCreation

    private val analytics = Analytics.getInstance()
    private val storage = TermiusStorage.getInstance()

    private val teamSyncer = FullSyncRunner(DependencyContainer.getInstance().syncServiceHelper)
    private val inviteInteractor = InviteInteractor(
        storage.insensitiveKeyValueRepository,
        storage,
        ServiceLocator.getTeamApiRepository(),
        ServiceLocator.getInvitationsApiRepository(),
        SubscriptionRepository(ServiceLocator.getSyncApiClientFactory(), ServiceLocator.getDispatcher()),
        ServiceLocator.getProfileApiRepository(),
        ServiceLocator.getSyncManager(),
        ServiceLocator.getStateProvider()
    )
    private val teamCreator = TeamCreator(
        CreateTeamRepository(ServiceLocator.getTeamApiClientFactory(), ServiceLocator.getDispatcher()),
        TeamOwnerRepository(Dispatchers.IO, storage),
        this
    )
    private val invitationSender = TeamInviteSender(
        InviteSender(ServiceLocator.getTeamApiClientFactory(), ServiceLocator.getDispatcher()),
        this
    )
    private val encryptionKeyGenerator = EncryptionKeyUploader(
        ServiceLocator.getTeamApiClientFactory(),
        ServiceLocator.getDispatcher(),
        CryptoSystem.Factory()
    )
    /**
     * Each adapter is asserted non-null with !!, so building the presenter throws if any of them
     * is missing from the container.
     */
    private val localDataLoader = LocalDataLoader(
        Dispatchers.IO,
        DependencyContainer.getInstance().groupDBAdapter!!,
        DependencyContainer.getInstance().hostsDBAdapter!!,
        DependencyContainer.getInstance().snippetDBAdapter!!,
        DependencyContainer.getInstance().snippetPackageDBAdapter!!,
        DependencyContainer.getInstance().pfRulesDBAdapter!!,
        DependencyContainer.getInstance().identityDBAdapter!!,
        DependencyContainer.getInstance().sshKeyDBAdapter!!,
        DependencyContainer.getInstance().knownHostsDBAdapter!!
    )

    private sealed class State {
        data object TeamCreation : State()
        data object GenerateTeamEncryptionKeys : State()
        data object TeamMemberInvitations : State()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showInitialState()
        // Starts the list with one blank row, which onEmailChanged relies on when it calls
        // invitations.last().
        addEmptyInvitation()
        analytics.trackScreenOpened()
    }

    fun showIdleView() {
        presenterScope.launch {
            if (isSending.get()) {
                return@launch
            }

            viewState.showEmptyState()
        }
    }

    fun processStateIfIdle() {
        presenterScope.launch {
            if (isSending.get()) {
                return@launch
            }

            processCurrentState()
        }
    }

    /**
     * Unlike processStateIfIdle, this does not check isSending, so it can start a step while
     * another is in progress.
     */
    fun processCurrentState() {
        presenterScope.launch {
            when (state) {
                State.TeamCreation -> startTeamCreation()
                State.GenerateTeamEncryptionKeys -> createTeamAndInvite()
                State.TeamMemberInvitations -> sendNonBlankInvitations()
            }
        }
    }

    fun addEmptyInvitationIfIdle() {
        presenterScope.launch {
            if (isSending.get()) {
                return@launch
            }

            addEmptyInvitation()
        }
    }

    fun onEmailChanged(
        invitation: TeamMemberInvitation,
        email: Editable?
    ) {
        presenterScope.launch {
            if (isSending.get()) {
                return@launch
            }

            invitation.email = email.toString()
            viewState.setSendEnabled(isSendEnabled = hasFilledInvitations())

            // Typing into the last row appends a fresh blank row, so there is always one empty row
            // at the end. Clearing an email never removes a row.
            val isLastView = invitations.last() == invitation
            val shouldAppendEmptyView = email.isNullOrBlank().not() && isLastView
            if (shouldAppendEmptyView) {
                addEmptyInvitation()
            }
        }
    }

    fun onRoleChanged(
        invitation: TeamMemberInvitation,
        role: TeamMemberRole
    ) {
        presenterScope.launch {
            if (isSending.get()) {
                return@launch
            }

            invitation.role = role
        }
    }

    private suspend fun startTeamCreation() {
        state = State.TeamCreation

        isSending.set(true)

        viewState.setSendButtonState(value = ProgressButton.ButtonState.InProgress)
        viewState.setInvitationsEnabled(isEnabled = false)
        viewState.setAddEnabled(isEnabled = false)
        viewState.setCancelEnabled(isEnabled = false)

        // An existing team skips both creation and the key upload and goes straight to sending
        // invites.
        if (storage.hasTeam()) {
            return sendNonBlankInvitations()
        }

        // No emails are passed here; invites are sent later, after onTrialResponse has run the key
        // upload.
        return teamCreator.createTeam(teamName = TEAM_NAME, emails = emptyList())
    }

    private suspend fun createTeamAndInvite() {
        state = State.GenerateTeamEncryptionKeys

        isSending.set(true)

        viewState.setSendButtonState(value = ProgressButton.ButtonState.InProgress)
        viewState.setInvitationsEnabled(isEnabled = false)
        viewState.setAddEnabled(isEnabled = false)
        viewState.setCancelEnabled(isEnabled = false)

        val localKeyId = storage.getLocalKeyId()
        // Without a local key id the flow stops at idle, and state stays at
        // GenerateTeamEncryptionKeys for a retry.
        if (localKeyId == null) {
            return resetToIdle()
        }

        val result = encryptionKeyGenerator.uploadNewKey(
            keyId = localKeyId
        )

        if (result is EncryptionKeyUploader.UploadResult.SuccessResult) {
            sendNonBlankInvitations()
        } else {
            resetToIdle()
        }
    }

    override fun onInviteSent(invites: List<TeamMemberInvitation>) {
        presenterScope.launch {
            // The accepted count is added before the pending counter is lowered, so the last
            // callback reads a total that includes its own invites.
            acceptedInvitations.addAndGet(invites.size)
            sendInvitationsBatch(invites)
        }
    }

    override fun onInviteFailed(failedInvites: List<TeamMemberInvitation>) {
        presenterScope.launch {
            sendInvitationsBatch(failedInvites)
        }
    }

    override fun onInviteListChanged(invites: List<TeamMemberInvitation>) {
    }

    private suspend fun sendNonBlankInvitations() {
        state = State.TeamMemberInvitations

        isSending.set(true)

        viewState.setSendButtonState(value = ProgressButton.ButtonState.InProgress)
        viewState.setInvitationsEnabled(isEnabled = false)
        viewState.setAddEnabled(isEnabled = false)
        viewState.setCancelEnabled(isEnabled = false)

        val validInvitations = invitations
            .filter { invitation ->
                invitation.email.isBlank().not()
            }

        analytics.logInvitationsSubmitted(amount = validInvitations.size)
        // Reset before any request goes out, so callbacks from this run are not mixed with counts
        // from an earlier run.
        acceptedInvitations.set(0)

        if (validInvitations.isEmpty()) {
            // With nothing to send, the finishing path runs at once. A pending counter at 0 drops
            // to -1, which is not above zero, so it completes.
            return sendInvitationsBatch(invites = emptyList())
        }

        // Set before the requests are issued so that no callback can lower the counter before it
        // holds the full count.
        pendingRequests.set(validInvitations.size)

        for (invitation in validInvitations) {
            invitationSender.sendInvite(email = invitation.email, role = invitation.role.toString())
        }
    }

    private suspend fun sendInvitationsBatch(invites: List<TeamMemberInvitation>) {
        // Only the last reported invite request finishes the sending flow
        if (pendingRequests.decrementAndGet() > 0) {
            return
        }

        // The sync runs before the controls are re-enabled, so the send button stays in progress
        // until the team and invitation state are refreshed.
        syncTeamState()

        isSending.set(false)

        viewState.setSendButtonState(value = ProgressButton.ButtonState.Idle)
        viewState.setInvitationsEnabled(isEnabled = true)
        viewState.setAddEnabled(isEnabled = true)
        viewState.setCancelEnabled(isEnabled = true)

        // Total of invites reported as sent across all callbacks of this run; failed ones are not
        // counted.
        val acceptedInvitationsCount = acceptedInvitations.get()
        val importedDataCount = localDataLoader.syncLocalData()

        // The count is shown only when the constructor flag is set and loading local data returned
        // a positive number; otherwise the plain sent message is used, even if some invites were
        // accepted.
        if (showCountOnSuccess && importedDataCount > 0) {
            viewState.showInvitationsSent(acceptedInvitationsCount)
        } else {
            viewState.showSent()
        }
    }

    override fun onTeamCreationFailed() {
        presenterScope.launch {
            isSending.set(false)

            viewState.setSendButtonState(value = ProgressButton.ButtonState.Idle)
            viewState.setInvitationsEnabled(isEnabled = true)
            viewState.setAddEnabled(isEnabled = true)
            viewState.setCancelEnabled(isEnabled = true)
            viewState.showError()
        }
    }

    override fun onCancelled() {
        presenterScope.launch {
            isSending.set(false)

            viewState.setSendButtonState(value = ProgressButton.ButtonState.Idle)
            viewState.setInvitationsEnabled(isEnabled = true)
            viewState.setAddEnabled(isEnabled = true)
            viewState.setCancelEnabled(isEnabled = true)
            viewState.showIdleState()
        }
    }

    /**
     * Reaching this callback means team creation went ahead, so the flow moves on to the key
     * upload and then the invites. The response itself is not read.
     */
    override fun onTrialResponse(response: TrialResponse?) {
        presenterScope.launch {
            createTeamAndInvite()
        }
    }

    private suspend fun syncTeamState() {
        teamSyncer.startFullSync()
        // The full sync finishes before the invitation sync starts, because both are suspending
        // calls made one after the other.
        inviteInteractor.syncInvitations(isV2UserUpgrade = true)
    }

    /**
     * Clears the sending flag and re-enables the controls, but leaves state as it is, so a retry
     * resumes at the step that failed.
     */
    private fun resetToIdle() {
        isSending.set(false)
        viewState.setSendButtonState(value = ProgressButton.ButtonState.Idle)
        viewState.setInvitationsEnabled(isEnabled = true)
        viewState.setAddEnabled(isEnabled = true)
        viewState.setCancelEnabled(isEnabled = true)
        viewState.showIdleState()
    }

    private fun addEmptyInvitation() {
        val invitation = TeamMemberInvitation()
        invitations.add(invitation)
        viewState.addInvitationView(invitationModel = invitation)
    }

    /**
     * Drives whether send is enabled: a single row with a non-blank email is enough.
     */
    private fun hasFilledInvitations(): Boolean {
        return invitations
            .any { invitation ->
                invitation.email.isNotBlank()
            }
    }

    companion object {
        private const val TEAM_NAME = "My Team"
    }
}
