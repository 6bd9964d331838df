package com.server.auditor.ssh.client.presenters.trials

import app.account.TeamInviteSender
import app.di.ServiceLocator
import app.sync.api.CreateTeamRepository
import app.sync.api.EncryptionKeyUploader
import app.teamkey.TeamKeyManager
import app.sync.api.InviteSender
import team.TeamCreator
import subscription.SubscriptionRepository
import app.util.DateTimeUtils
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialCreateTeamTrialProgressScreenContract
import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import kotlinx.coroutines.Dispatchers
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import cryptosystem.CryptoSystem
import teaminvites.RoleInvite

/**
 * Presenter for the create-team progress screen, which runs up to three steps in order. If
 * shouldCreateTeam is set, it creates the team, then onTrialResponse uploads the encryption key,
 * then invites are sent. Otherwise only the invites are sent. Each step reports back through the
 * callback overrides below.
 */
class EndOfTrialCreateTeamTrialProgressScreenPresenter(
    private val teamName: String,
    private val teamMemberInvites: MutableList<TeamMemberInvitation>,
    private val shouldCreateTeam: Boolean,
    private val showGrantedUntil: Boolean
) : MvpPresenter<EndOfTrialCreateTeamTrialProgressScreenContract>(), TeamCreator.Callback, TeamInviteSender.InviteCallback {

    companion object {
        /**
         * Delay in milliseconds before onProgressCompleted shows the trial date or closes the
         * screen.
         */
        private const val DELAY_TO_SHOW_HIDE_BUTTONS = 250L
    }

    private val teamCreator: TeamCreator
    private val inviteSender: TeamInviteSender
    private val encryptionKeyUploader: EncryptionKeyUploader
    private val appStorage: TermiusStorage
    /**
     * Fallback date, set 14 days ahead on the day-of-week field at construction. onTrialResponse
     * replaces it only when validUntil parses to a date.
     */
    private var grantedUntilCalendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_WEEK, 14) }
    /**
     * Starts at the number of invites. Each sent or failed callback lowers it by one, and reaching
     * zero completes the progress.
     */
    private val pendingInviteCount = AtomicInteger(teamMemberInvites.size)
    /**
     * Records the step last started, so onRetryRequested resumes from that step instead of
     * starting over.
     */
    private var state: ProgressState = ProgressState.CreatingTeam

    /**
     * Builds the collaborators and passes this presenter as their callback, so results arrive
     * through the override methods.
     */
    init {
        val serviceLocator = ServiceLocator
        val teamCreateRepository = CreateTeamRepository(serviceLocator.primarySyncClientFactory, serviceLocator.ioExecutor)
        val subscriptionRepository = SubscriptionRepository(Dispatchers.IO, TermiusStorage.getInstance())
        teamCreator = TeamCreator(teamCreateRepository, subscriptionRepository, this)
        val inviteSenderRepository = InviteSender(serviceLocator.primarySyncClientFactory, serviceLocator.ioExecutor)
        inviteSender = TeamInviteSender(inviteSenderRepository, this)
        encryptionKeyUploader = EncryptionKeyUploader(
            serviceLocator.primarySyncClientFactory,
            serviceLocator.ioExecutor,
            CryptoSystem.CryptoSystemFromKeyPairFactory()
        )
        appStorage = TermiusStorage.getInstance()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.startProcessing()

        presenterScope.launch {
            if (shouldCreateTeam) {
                createTeam()
            } else {
                sendTeamInvites()
            }
        }
    }

    private suspend fun createTeam() {
        state = ProgressState.CreatingTeam
        // The team is created with no members. Invites are sent separately, only after the key
        // upload succeeds.
        teamCreator.createTeam(teamName, emptyList())
    }

    private suspend fun sendTeamInvites() {
        state = ProgressState.SendingInvites

        // With no invites, no callback would ever lower the counter, so completion must be
        // signalled here.
        if (teamMemberInvites.isEmpty()) {
            viewState.completeProgress()
            return
        }

        // Completion is not signalled in this loop. It happens in onInviteProcessed once every
        // invite has reported back.
        for (item in teamMemberInvites) {
            inviteSender.sendInvite(item.email, item.role.toString())
        }
    }

    private suspend fun uploadEncryptionKey() {
        state = ProgressState.UploadingKey

        val keyId = appStorage.keyVersion
        // Without a key version there is nothing to upload. State stays UploadingKey, so a retry
        // tries this step again.
        if (keyId == null) {
            viewState.showOopsScreen()
            return
        }

        val response = encryptionKeyUploader.uploadNewKey(keyId)
        if (response is EncryptionKeyUploader.UploadResult.Success) {
            // The team key is kept as a pulled one is: the public key it is encrypted with.
            appStorage.withDerivedKey(TeamKeyManager.decodeBase64(response.createKeyResponse.encryptedWith.publicKey))
            // Invites go out only after the team key has been stored.
            sendTeamInvites()
        } else {
            viewState.showOopsScreen()
        }
    }

    private fun onInviteProcessed() {
        // With three invites the counter goes 2, 1, 0, and completion fires on the third callback.
        val pendingInvites = pendingInviteCount.decrementAndGet()
        if (pendingInvites <= 0) {
            viewState.completeProgress()
        }
    }

    override fun onTeamCreateFailed() {
        // The view call is made inside presenterScope rather than directly in the callback.
        presenterScope.launch {
            viewState.showOopsScreen()
        }
    }

    override fun onInviteSent(invites: List<RoleInvite>) {
        presenterScope.launch {
            onInviteProcessed()
        }
    }

    /**
     * A failed invite still counts as processed, so a failure cannot leave the progress
     * unfinished.
     */
    override fun onInviteFailed(invites: List<RoleInvite>) {
        presenterScope.launch {
            onInviteProcessed()
        }
    }

    /**
     * Changes to the invite list do not affect the counter and are ignored.
     */
    override fun onInviteListChanged(invites: List<RoleInvite>) {}

    // Intentionally does nothing
    fun onBackPressed() {}

    override fun onTrialResponse(trialResponse: TrialResponse?) {
        presenterScope.launch {
            if (trialResponse != null) {
                // A null response or an unparseable validUntil keeps the fallback date. In every
                // case the flow continues to the key upload.
                DateTimeUtils.parseIsoUtc(trialResponse.validUntil)?.let {
                    grantedUntilCalendar.time = it
                }
            }
            uploadEncryptionKey()
        }
    }

    override fun onTrialUpdateFailed() {
        presenterScope.launch {
            // State is left at its current step, so a retry repeats that step.
            viewState.showOopsScreen()
        }
    }

    fun onRetryRequested() {
        presenterScope.launch {
            // Each branch reruns one step, and the steps after it follow through the same
            // callbacks as on the first pass.
            when(state) {
                ProgressState.CreatingTeam -> {
                    createTeam()
                }

                ProgressState.UploadingKey -> {
                    uploadEncryptionKey()
                }

                ProgressState.SendingInvites -> {
                    sendTeamInvites()
                }
            }
        }
    }

    // Shows or hides the granted-until date after a short delay
    fun onProgressCompleted() {
        presenterScope.launch {
            // Waits DELAY_TO_SHOW_HIDE_BUTTONS before changing the view.
            delay(DELAY_TO_SHOW_HIDE_BUTTONS)
            if (showGrantedUntil) {
                viewState.showTrialStarted(grantedUntilCalendar)
            } else {
                viewState.closeScreen()
            }

        }
    }

    /**
     * One object per step, used only as the value of state.
     */
    private sealed class ProgressState {
        object CreatingTeam : ProgressState()
        object UploadingKey : ProgressState()
        object SendingInvites : ProgressState()
    }
}
