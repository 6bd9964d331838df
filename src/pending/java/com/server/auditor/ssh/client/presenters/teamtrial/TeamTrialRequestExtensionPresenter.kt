/*
 * Drives a stepped team-trial extension screen with four steps in order: it reads a stored count,
 * counts groups, counts hosts, then requests the extension and shows the new expiration date.
 * Public callbacks move the flow forward. Each one completes the current step, waits 400 ms and
 * starts the next, while advanceState resets the views and re-runs whichever step `state` names.
 * When the local database has no groups or hosts, a decrypting sync pipeline is built from the
 * stored API key and the default team key, and remote data is counted instead. The `syncing` flag
 * and both counters are shared, so a remote fetch made during the groups step also supplies the
 * later host count.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.util.Base64
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.history.VaultDataLoader
import app.sync.api.SharedDataFetcher
import app.sync.api.StoredCountReader
import app.sync.api.TeamKeySynchronizer
import app.sync.api.TeamKeyValidator
import app.sync.api.TeamTrialExtensionRepository
import app.sync.api.VaultKeysValidationResult
import app.sync2.SyncModelMapper
import app.sync2.TrialRequestUseCase
import app.teamkey.CipherSettings
import app.teamkey.CryptoConverter
import app.teamkey.CryptoWrapper
import app.teamkey.MessageCipher
import app.util.DateTimeUtils
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialRequestExtensionView
import com.server.auditor.ssh.client.fragments.team.dialogs.TeamTrialRequestExtensionScreen
import crypto.CryptoSystem
import crypto.SyncClock
import cryptor.KeyDerivation
import datetime.DateDiffCalculator
import decryptors.GroupDataDecryptor
import decryptors.HostDataDecryptor
import groups.GroupIdsProvider
import hosts.HostsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.Calendar
import java.util.Date

class TeamTrialRequestExtensionPresenter : MvpPresenter<TeamTrialRequestExtensionView>() {

    // region State
    sealed class ScreenState {
        /**
         * The four states map one-to-one onto the steps: idle is the stored-count step, followed
         * by groups, hosts and the extension request.
         */
        object IdleState : ScreenState()
        object GroupsState : ScreenState()
        object HostsState : ScreenState()
        object RequestState : ScreenState()
    }

    private val termiusStorage = TermiusStorage.getInstance()
    private val syncApiClientFactory = ServiceLocator.getInstance().getPrimarySyncClientFactory()
    private val trialRequestUseCase = TrialRequestUseCase(TeamTrialExtensionRepository(syncApiClientFactory))
    /**
     * Reads from the key-value storage on Dispatchers.IO, and its result becomes daysLeft.
     */
    private val syncCounter = StoredCountReader(termiusStorage.getKeyValueStorage(), Dispatchers.IO)
    private val groupRepository = GroupIdsProvider(DependencyContainer.getInstance().getGroupDBRepository())
    private val hostRepository = HostsProvider(DependencyContainer.getInstance().getHostDBRepository())

    /**
     * Set to true after any remote fetch, whether it succeeds or fails. From then on loadHosts
     * reuses hostCount instead of querying the host database.
     */
    private var syncing = false
    private var groupCount = 0
    private var hostCount = 0
    /**
     * Holds the value read in the sync step, which the later days labels display as the remaining
     * days.
     */
    private var daysLeft = 0

    /**
     * Written at the start of each loader. advanceState reads it to pick which step to repeat, and
     * fetchGroups reads it to decide which count to show.
     */
    private var state: ScreenState =
        ScreenState.IdleState
    // endregion

    // region Initialization
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.resetViews()

        presenterScope.launch {
            // The first load waits 400 ms after attach, and the same 400 ms pause separates every
            // step transition below.
            delay(400L)
            loadSyncCount()
        }
    }

    private fun loadSyncCount() {
        presenterScope.launch {
            state = ScreenState.IdleState
            viewState.setSyncStepInProgress(true)

            // The stored value is kept in daysLeft before the sync row is shown, so the final
            // labels can use it.
            setDaysLeft(syncCounter.readMembersCount())
        }
    }
    // endregion

    // region Loading Logic
    private fun loadGroupIds() {
        presenterScope.launch {
            state = ScreenState.GroupsState
            viewState.setGroupsStepInProgress(true)

            val groupIds = groupRepository.getGroupIds()

            // A non-empty local list gives the count directly. An empty one falls back to a remote
            // fetch, which also fills hostCount for the hosts step.
            if (groupIds.isNotEmpty()) {
                groupCount = groupIds.size
                showGroupsCount(groupCount)
            } else {
                fetchGroups()
            }
        }
    }

    private fun loadHosts() {
        presenterScope.launch {
            state = ScreenState.HostsState
            viewState.setHostsStepInProgress(true)

            // After a remote fetch has run, hostCount already holds the remote host count, or 0
            // after a failed fetch, so the database is not read again.
            if (syncing) {
                showHostsCount(hostCount)
            } else {
                val hosts = hostRepository.getHosts()

                if (hosts.isNotEmpty()) {
                    hostCount = hosts.size
                    showHostsCount(hostCount)
                } else {
                    // Reuses the shared fetch. Because state is HostsState here, it shows the host
                    // count: with empty local hosts and 7 remote hosts, hostCount becomes 7 and
                    // showHostsCount(7) runs.
                    fetchGroups()
                }
            }
        }
    }

    /**
     * Builds the decrypting pipeline, fetches and converts remote data, and stores both counts. A
     * null pipeline (no API key, relogin required, or no default team key) takes the else branch.
     */
    private suspend fun fetchGroups() {
        val syncSession = fetchSyncSessionAsync()

        when (val result = syncSession?.fetchAndConvert()) {
            is SyncModelMapper.SyncResult.SyncSuccess -> {
                syncing = true

                val groups = result.getGroupContainers()
                val hosts = result.getHosts()

                groupCount = groups.size
                hostCount = hosts.size

                // Only the current step's count is shown. In GroupsState with 3 groups and 5
                // hosts, the groups row shows 3 and hostCount keeps 5 for the hosts step.
                if (state == ScreenState.GroupsState) {
                    showGroupsCount(groupCount)
                }
                else {
                    showHostsCount(hostCount)
                }
            }

            else -> {
                // Failure still sets syncing, so the hosts step will not fetch again. Only the
                // current step's counter is zeroed, and the other counter keeps its earlier value.
                syncing = true

                if (state == ScreenState.GroupsState) {
                    groupCount = 0
                    showGroupsCount(group = 0)
                }
                else {
                    hostCount = 0
                    showHostsCount(hosts = 0)
                }
            }
        }
    }
    // endregion

    // region Request Logic
    private fun requestTrialExtension() {
        presenterScope.launch {
            state = ScreenState.RequestState

            viewState.setRequestStepInProgress(true)

            // Success shows the returned date. Error shows warning-coloured progress without
            // closing the screen. Failure and Cancelled show error-coloured progress and then
            // close it.
            when (val result = trialRequestUseCase.requestTrial()) {
                is TrialRequestUseCase.Result.Success -> showExpirationDate(result.expirationDate)
                TrialRequestUseCase.Result.Error -> showErrorState()
                is TrialRequestUseCase.Result.Failure,
                TrialRequestUseCase.Result.Cancelled -> showLoadingThenDismiss()
            }
        }
    }
    // endregion

    // region State Transitions
    fun advanceState() {
        // Re-runs the current step after a reset. Each branch hides its own row and every later
        // row, then waits 400 ms before starting the loader.
        presenterScope.launch {
            when (state) {
                // Idle is the first step, so all three rows are reset before the stored count is
                // read again.
                ScreenState.IdleState -> {
                    hideSyncProgress()
                    hideGroupsCount()
                    hideHostsCount()
                    showIdleState()
                    delay(400L)
                    loadSyncCount()
                }

                ScreenState.GroupsState -> {
                    hideGroupsCount()
                    hideHostsCount()
                    showIdleState()
                    delay(400L)
                    loadGroupIds()
                }

                ScreenState.HostsState -> {
                    hideHostsCount()
                    showIdleState()
                    delay(400L)
                    loadHosts()
                }

                ScreenState.RequestState -> {
                    showIdleState()
                    delay(400L)
                    requestTrialExtension()
                }
            }
        }
    }
    // endregion

    // region Actions
    fun onRetryClick() {
    }

    /**
     * daysGained comes from DateDiffCalculator applied to the new end date and today. The label
     * receives both the earlier daysLeft and that difference.
     */
    fun onTrialExtended(trialExtendedUntil: Calendar) {
        presenterScope.launch {
            viewState.setRequestStepInProgress(false)
            viewState.showSuccessState()
            delay(400L)

            val todayDate = Calendar.getInstance()
            val daysGained = DateDiffCalculator.calculateDays(trialExtendedUntil, todayDate, 5).toInt()

            viewState.showUpdatedDaysLabel(daysLeft, daysGained, trialExtendedUntil)
        }
    }

    /**
     * Shows the daysLeft read in the sync step without any new calculation.
     */
    fun showRemainingDaysLater() {
        presenterScope.launch {
            viewState.setRequestStepInProgress(false)
            delay(400L)
            viewState.showRemainingDaysLabel(daysLeft)
        }
    }

    /**
     * Completes the groups row and, after the pause, starts the hosts step.
     */
    fun hideLoadingAndRetry() {
        presenterScope.launch {
            viewState.setGroupsStepInProgress(false)
            viewState.completeGroupsStep()
            delay(400L)
            loadHosts()
        }
    }

    /**
     * Completes the hosts row and, after the pause, sends the extension request.
     */
    fun hideHostsAndRefresh() {
        presenterScope.launch {
            viewState.setHostsStepInProgress(false)
            viewState.completeHostsStep()
            delay(400L)
            requestTrialExtension()
        }
    }

    /**
     * Completes the sync row and, after the pause, starts the groups step.
     */
    fun hideGroupsAndRefresh() {
        presenterScope.launch {
            viewState.setSyncStepInProgress(false)
            viewState.completeSyncStep()
            delay(400L)
            loadGroupIds()
        }
    }
    // endregion

    // region State Updates
    private fun showIdleState() {
        // Returns the main progress bar to 0% in the inactive colour and shows the idle view in
        // its place.
        viewState.setProgressPercentage(0)
        viewState.setProgressColor(TeamTrialRequestExtensionScreen.ColorScheme.Inactive)
        viewState.setIdleVisibility(true)
        viewState.setProgressVisible(false)
    }

    private fun setDaysLeft(days: Int) {
        // Stored before the view update so both later labels see the same number.
        daysLeft = days
        viewState.setDaysLeftText(days)
        viewState.setSyncVisible(true)
        viewState.setSyncColor(TeamTrialRequestExtensionScreen.ColorScheme.Primary)
        viewState.showSyncLabel()
    }

    private fun hideSyncProgress() {
        // Puts the sync row back into its hidden loading state, ready to be shown again by
        // setDaysLeft.
        viewState.setSyncColor(TeamTrialRequestExtensionScreen.ColorScheme.Inactive)
        viewState.setSyncLoading(true)
        viewState.setSyncVisible(false)
    }

    private fun hideHostsCount() {
        // Zeroes and hides the hosts row; showHostsCount later fills it to 100% again.
        viewState.setHostsProgressPercentage(0)
        viewState.setHostsColor(TeamTrialRequestExtensionScreen.ColorScheme.Inactive)
        viewState.setHostsLoading(true)
        viewState.setHostsVisible(false)
    }

    private fun hideGroupsCount() {
        // Zeroes and hides the groups row; showGroupsCount later fills it to 100% again.
        viewState.setGroupsProgressPercentage(0)
        viewState.setGroupsColor(TeamTrialRequestExtensionScreen.ColorScheme.Inactive)
        viewState.setGroupsLoading(true)
        viewState.setGroupsVisible(false)
    }

    private fun showExpirationDate(expirationDate: String) {
        // When parseIsoUtc returns null, the current time is used, so the view still receives a
        // calendar.
        val updatedTrialExpirationDate = DateTimeUtils.parseIsoUtc(expirationDate) ?: Date()

        val expirationDateCalendar = Calendar.getInstance()
        expirationDateCalendar.time = updatedTrialExpirationDate

        viewState.setProgressColor(TeamTrialRequestExtensionScreen.ColorScheme.Primary)
        viewState.setProgressPercentage(100)
        viewState.setTrialExtendedUntil(expirationDateCalendar)
        viewState.setProgressVisible(true)

        // A profile and bulk sync starts only after the success state has been displayed.
        DependencyContainer.getInstance().getSyncServiceHelper().startProfileAndBulkSync()
    }

    private fun showGroupsCount(group: Int) {
        viewState.setGroupsColor(TeamTrialRequestExtensionScreen.ColorScheme.Primary)
        viewState.setGroupsProgressPercentage(100)
        viewState.setGroupsCount(group)
        viewState.setGroupsVisible(true)
        viewState.showGroupsLabel()
    }

    private fun showHostsCount(hosts: Int) {
        viewState.setHostsColor(TeamTrialRequestExtensionScreen.ColorScheme.Primary)
        viewState.setHostsProgressPercentage(100)
        viewState.setHostsCount(hosts)
        viewState.setHostsVisible(true)
        viewState.showHostsLabel()
    }

    private fun showErrorState() {
        viewState.setProgressColor(TeamTrialRequestExtensionScreen.ColorScheme.Warning)
        viewState.setProgressPercentage(100)
        viewState.showErrorState()
        viewState.setProgressVisible(true)
    }

    private suspend fun showLoadingThenDismiss() {
        // Marks the request step as finished, holds the error state for 400 ms and then closes the
        // screen.
        viewState.setProgressColor(TeamTrialRequestExtensionScreen.ColorScheme.Error)
        viewState.setProgressPercentage(100)
        viewState.showLoadingState()
        viewState.setProgressVisible(true)
        viewState.setRequestStepInProgress(false)
        delay(400L)
        viewState.dismiss()
    }
    // endregion

    // region API Calls
    private suspend fun fetchApiKeyRecords(): VaultKeysValidationResult? {
        // Without a stored API key no remote data is fetched, and the calling step shows a count
        // of 0.
        val apiKey = termiusStorage.apiKey ?: return null

        // The synchronizer runs against a client built for this stored API key.
        val syncRestInterface = syncApiClientFactory.createCustomApiKeyApiClient(apiKey)
        val teamKeySynchronizer = TeamKeySynchronizer(
            sshKeyItemsAdapter = ServiceLocator.getInstance().getIoExecutor(),
            passwordRepository = termiusStorage.insensitiveKeyValueRepository,
            syncInProgressData = termiusStorage.isSyncingLiveData,
            preferences = termiusStorage,
            vaultKeysValidator = TeamKeyValidator(),
            vaultDataLoader = VaultDataLoader(
                identitySync = ServiceLocator.getInstance().getIdentitySync(),
                hostSync = ServiceLocator.getInstance().getHostSync()
            ),
            cryptoSystemFactory = CryptoSystem.CryptoSystemFromKeyPairFactory(),
            syncConfig = SyncClock.SyncConfigBuilder()
        )
        val vaultKeysValidationResult = teamKeySynchronizer.syncTeamKey(syncRestInterface)

        // A result that demands relogin is treated the same as having no result.
        return if (!vaultKeysValidationResult.requireRelogin) {
            vaultKeysValidationResult
        } else {
            null
        }
    }

    private suspend fun fetchOwnerSessionAsync(): CryptoConverter? {
        val vaultKeysValidationResult = fetchApiKeyRecords() ?: return null
        // Only a key flagged as default is used, and the first such key in the list wins.
        val vaultKey = vaultKeysValidationResult.teamKeys.firstOrNull { it.isDefaultKey } ?: return null

        // Combines the team key's material with the locally stored encryption and HMAC keys. The
        // Base64 forms are decoded with NO_WRAP into the byte fields.
        return CryptoConverter(
            messageCipher = MessageCipher(
                cryptoWrapper = CryptoWrapper(
                    signPublicKeyEncoded = vaultKey.issuerPublicKeyContentCopy,
                    salt = termiusStorage.encryptionSalt,
                    keyEncoded = vaultKey.keyContentCopy,
                    originalKey = vaultKey.originalKeyCopy,
                    syncConfig = SyncClock.SyncConfigBuilder()
                ),
                cipherSettings = CipherSettings(
                    encryptionKey = termiusStorage.getEncryptionKeySyncSafely(),
                    hmacKey = termiusStorage.getHMacKeySyncSafely(),
                    encryptionKeyBytes = Base64.decode(termiusStorage.encryptionKeyBase64, Base64.NO_WRAP),
                    hmacKeyBytes = Base64.decode(termiusStorage.hmacKeyBase64, Base64.NO_WRAP),
                    encryptor = KeyDerivation.CryptorConfigBuilder()
                )
            ),
            isOwner = termiusStorage.isOwner,
            authorLabel = "Owner"
        )
    }

    private suspend fun fetchSyncSessionAsync(): SyncModelMapper? {
        // A null from any earlier stage propagates here, which sends fetchGroups into its
        // zero-count branch.
        val cryptoConverter = fetchOwnerSessionAsync() ?: return null

        // The group and host decryptors share one converter, so both use the same team key and
        // local keys.
        return SyncModelMapper(
            dataFetcher = SharedDataFetcher(
                apiClientFactory = syncApiClientFactory,
                executor = ServiceLocator.getInstance().getIoExecutor()
            ),
            groupDecryptor = GroupDataDecryptor(cryptoConverter),
            hostDecryptor = HostDataDecryptor(cryptoConverter),
            responseJsonMapper = ServiceLocator.getInstance().getJsonConfig()
        )
    }
    // endregion

    companion object
}
