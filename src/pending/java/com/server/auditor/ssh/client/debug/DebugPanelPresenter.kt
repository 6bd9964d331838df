/*
 * Backs a debug screen: it reads and writes flags in a shared storage instance and its insensitive
 * key-value repository, pushes the stored values to the view, and starts sync, reload, cleanup,
 * history and crypto timing jobs. onFirstViewAttach fills the view once from stored values, and
 * attachView refreshes a few more values every time a view attaches. Each public action launches a
 * coroutine in presenterScope, moves blocking work to Dispatchers.IO or Dispatchers.Default, and
 * calls viewState back after that block returns. Sync progress is shared through isSyncingMutable,
 * which reloadSyncAndHide raises and lowers and throttledIsSyncing merges with the storage's own
 * sync flag. A companion-level debugFlag is written by toggleDebugFlag and read back on each
 * attach.
 */
package com.server.auditor.ssh.client.debug

import android.util.Base64
import androidx.core.content.edit
import androidx.lifecycle.asFlow
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import app.sync2.TrialPromoShowedInteractor
import app.hosts.GroupSharingService
import app.teamkey.CipherSettings
import app.teamkey.CryptoWrapper
import app.teamkey.VersionedCipherWrapper
import app.sync3.HistoryBeforeCryptoLoader
import app.sync3.HistoryConnectionsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import app.history.HistoryConnectionsLoader
import app.history.HistoryConnectionsLoader.HistoryResult
import app.history.IntroductoryOfferPrefs
import pe.KeyDerivation
import timber.log.Timber
import app.di.DependencyContainer
import app.di.KeyValueRepository
import app.di.ServiceLocator

class DebugPanelPresenter : MvpPresenter<DebugView>() {
    /**
     * Fetched once when the presenter is built; the crypto timing methods call getInstance again
     * for each value they read.
     */
    private val termiusStorage = TermiusStorage.getInstance()
    private val insensitiveKeyValueRepository: KeyValueRepository = termiusStorage.insensitiveKeyValueRepository
    /**
     * Reads and writes its sharing state through the same repository the presenter uses for its
     * own debug keys.
     */
    private val trialPromoShowedInteractor = TrialPromoShowedInteractor(insensitiveKeyValueRepository)
    private val introductoryOfferPrefs = IntroductoryOfferPrefs(termiusStorage)
    /**
     * One helper shared by syncInteractor, both reload actions and requestTeamMembers.
     */
    private val bindingsForSyncService = DependencyContainer.getInstance().syncServiceHelper
    private val syncInteractor = HistoryBeforeCryptoLoader(bindingsForSyncService)
    /**
     * Assigned in init rather than inline because its repository has to be built from
     * ServiceLocator values first.
     */
    private val historyUseCase: HistoryConnectionsLoader
    /**
     * Receives every API adapter first and then every DB adapter in the same entity order;
     * clearAll and resetData act on all of them and are only called here on Dispatchers.IO.
     */
    private val adapterHolder = AdapterHolder(
        DependencyContainer.getInstance().groupApiAdapter,
        DependencyContainer.getInstance().hostsApiAdapter,
        DependencyContainer.getInstance().sshConfigApiAdapter,
        DependencyContainer.getInstance().telnetConfigApiAdapter,
        DependencyContainer.getInstance().identityApiAdapter,
        DependencyContainer.getInstance().sshKeyApiAdapter,
        DependencyContainer.getInstance().sshConfigIdentityApiAdapter,
        DependencyContainer.getInstance().sharedSshConfigIdentityApiAdapter,
        DependencyContainer.getInstance().telnetConfigIdentityApiAdapter,
        DependencyContainer.getInstance().sharedTelnetConfigIdentityApiAdapter,
        DependencyContainer.getInstance().proxyApiAdapter,
        DependencyContainer.getInstance().groupDbAdapter,
        DependencyContainer.getInstance().hostsDbAdapter,
        DependencyContainer.getInstance().sshConfigDbAdapter,
        DependencyContainer.getInstance().telnetConfigDbAdapter,
        DependencyContainer.getInstance().identityDbAdapter,
        DependencyContainer.getInstance().sshKeyDbAdapter,
        DependencyContainer.getInstance().sshConfigIdentityDbAdapter,
        DependencyContainer.getInstance().sharedSshConfigIdentityDbAdapter,
        DependencyContainer.getInstance().telnetConfigIdentityDbAdapter,
        DependencyContainer.getInstance().sharedTelnetConfigIdentityDbAdapter,
        DependencyContainer.getInstance().proxyDbAdapter,
    )

    /**
     * Observes the storage's LiveData only while something collects the resulting flow.
     */
    private val isSyncingState: Flow<Boolean> = termiusStorage.isSyncingLiveData.asFlow()
    /**
     * Written only by reloadSyncAndHide; starts as false, so throttledIsSyncing reflects only the
     * storage flag until a debug sync runs.
     */
    private val isSyncingMutable: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Exposed for the view to collect; nothing in this presenter collects it.
     */
    val throttledIsSyncing: Flow<Boolean>

    init {
        val primaryClientFactory = ServiceLocator.primarySyncClientFactory
        val ioExecutor = ServiceLocator.ioExecutor
        val repository: HistoryConnectionsRepository = HistoryConnectionsRepository(
            primaryClientFactory, ioExecutor,
        )
        val lastConnectionCacheDBAdapter = DependencyContainer.getInstance().lastConnectionCacheDbAdapter
        historyUseCase = HistoryConnectionsLoader(repository, lastConnectionCacheDBAdapter, termiusStorage)

        // Syncing while either the debug sync runs or the storage reports a sync in progress
        throttledIsSyncing = combine(isSyncingMutable, isSyncingState) { mut, state -> mut || state }
            .distinctUntilChanged()
            .debounce(700)
    }

    fun saveDataSharedFlag(value: Boolean) {
        presenterScope.launch {
            // Writing false is skipped while the key is absent, so the key only appears once true
            // has been stored; readers default to false, so the outcome is the same.
            if (!value && !insensitiveKeyValueRepository.contains(DEBUG_WAS_DATA_SHARED)) return@launch
            insensitiveKeyValueRepository.edit {
                putBoolean(DEBUG_WAS_DATA_SHARED, value)
            }
        }
    }

    /**
     * Runs on every attach, unlike onFirstViewAttach, so these three values are re-read each time
     * the screen returns.
     */
    override fun attachView(view: DebugView?) {
        super.attachView(view)
        val isShownWelcomeScreen =
            termiusStorage.getInsensitiveKeyValueRepository()
                .getBoolean(WelcomeScreenPresenter.HAS_SHOWN_WELCOME_SCREEN_KEY, false)
        // Uses the same key that setWelcomeShown writes, so a change made there shows up only on
        // the next attach.
        viewState.setTitleVisible(isShownWelcomeScreen)
        viewState.setCacheEnabled(introductoryOfferPrefs.isIntroductoryOfferFlowNeeded)
        // Reads the companion-level flag; toggleDebugFlag does not update the view, so a new value
        // appears only after the next attach.
        viewState.setConnected(debugFlag)
    }

    fun setDataShared(value: Boolean) {
        presenterScope.launch {
            // Returns early when the stored value already matches, so the view is only told about
            // real changes.
            if (value == termiusStorage.isTitleExpanded) return@launch
            termiusStorage.setTitleExpanded(value)
            viewState.setExpanded(value)
        }
    }

    fun setRateUsHostsItemVisible(value: Boolean) {
        presenterScope.launch {
            // The write completes before the view is updated; the same key is read in
            // onFirstViewAttach to restore this state.
            insensitiveKeyValueRepository.edit {
                putBoolean(DEBUG_SHOW_RATE_US_DIALOG, value)
            }
            viewState.setVisible(value)
        }
    }

    fun setSharingEnabled(value: Boolean) {
        presenterScope.launch {
            // Does nothing when the stored state already matches, so enable or disable is called
            // only on a real change.
            if (value == trialPromoShowedInteractor.isSharingEnabled) return@launch
            if (value) {
                trialPromoShowedInteractor.enable()
            } else trialPromoShowedInteractor.disable()
        }
    }

    fun setWelcomeShown(value: Boolean) {
        presenterScope.launch {
            // Written through the repository taken from termiusStorage at call time rather than
            // the cached field.
            termiusStorage.insensitiveKeyValueRepository.edit {
                putBoolean(WelcomeScreenPresenter.HAS_SHOWN_WELCOME_SCREEN_KEY, value)
            }
        }
    }

    fun toggleDebugFlag(enabled: Boolean) {
        presenterScope.launch {
            // Only the static flag changes; the view is not notified here.
            updateDebugFlag(enabled)
        }
    }

    fun refreshView() {
        presenterScope.launch {
            viewState.hideDialog()
        }
    }

    fun hideProgressDialog() {
        presenterScope.launch {
            viewState.finishScreen()
        }
    }

    fun closeView() {
        presenterScope.launch {
            viewState.showEmptyView()
        }
    }

    fun setCacheEnabled(enabled: Boolean) {
        presenterScope.launch {
            introductoryOfferPrefs.setIntroductoryOfferFlowNeeded(enabled)
        }
    }

    /**
     * Passes false to reloadAllData on the IO dispatcher; reloadDataWithProgress is the same call
     * with true.
     */
    fun reloadDataSilently() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                bindingsForSyncService.reloadAllData(false)
            }
        }
    }

    fun runDebugSync() {
        presenterScope.launch {
            // Runs on the presenter's dispatcher, not on IO, so any blocking inside execute runs
            // there.
            GroupSharingService().execute()
        }
    }

    fun reloadDataWithProgress() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                bindingsForSyncService.reloadAllData(true)
            }
        }
    }

    /**
     * The three applySyncMode methods differ only in the value passed to setSyncMode: 1, 2 or 0.
     */
    fun applySyncModeOne() {
        presenterScope.launch {
            termiusStorage.setSyncMode(1)
        }
    }

    fun applySyncModeTwo() {
        presenterScope.launch {
            termiusStorage.setSyncMode(2)
        }
    }

    fun applySyncModeZero() {
        presenterScope.launch {
            termiusStorage.setSyncMode(0)
        }
    }

    fun clearAllData() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                // The dialog is hidden only after clearAll returns; if clearAll throws, hideDialog
                // is never reached.
                adapterHolder.clearAll()
            }
            viewState.hideDialog()
        }
    }

    fun reloadSyncAndHide() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                // The flag is raised before the sync and lowered after it, even if sync() throws.
                isSyncingMutable.emit(true)
                try {
                    syncInteractor.sync()
                } finally {
                    isSyncingMutable.emit(false)
                }
            }
        }
    }

    fun resetLastSyncTime() {
        presenterScope.launch {
            termiusStorage.insensitiveKeyValueRepository.edit {
                // Only the stored value is removed; the view just has its dialog hidden
                // afterwards.
                remove(KEY_LAST_SYNCED_DATA_FROM_SERVER)
            }
            viewState.hideDialog()
        }
    }

    fun clearDataSharedFlag() {
        presenterScope.launch {
            insensitiveKeyValueRepository.edit {
                remove(DEBUG_WAS_DATA_SHARED)
            }
            // After removal, readers of this key get their default of false, so the progress view
            // is set to match.
            viewState.setProgressVisible(false)
        }
    }

    fun resetApplication() {
        presenterScope.launch {
            TermiusApplication.p()
        }
    }

    fun measureCryptoTime() {
        presenterScope.launch {
            // The start time is taken on the presenter's dispatcher, so the measured span includes
            // switching to Dispatchers.Default and back.
            val timeStart = System.currentTimeMillis()
            withContext(Dispatchers.Default) {
                Timber.d("debugCrypto: start")
                // 0..10000 is inclusive, so this runs 10001 times, and every pass builds, uses and
                // disposes a fresh wrapper, so key decoding and wrapper setup are timed too.
                for (i in 0..10000) {
                    val cryptoWrapper = CryptoWrapper(
                        TermiusStorage.getInstance().salt,
                        TermiusStorage.getInstance().iv,
                        TermiusStorage.getInstance().macSalt,
                    )
                    val encryptionKeySyncSafely = TermiusStorage.getInstance().encryptionKeySyncSafely
                    val hMacKeySyncSafely = TermiusStorage.getInstance().hMacKeySyncSafely
                    // Both keys are decoded with NO_WRAP, matching stored Base64 that has no line
                    // breaks.
                    val keyBase64 =
                        Base64.decode(TermiusStorage.getInstance().keyBase64, Base64.NO_WRAP)
                    val hmacKeyBase64 =
                        Base64.decode(TermiusStorage.getInstance().hmacKeyBase64, Base64.NO_WRAP)
                    val cipherSettings = CipherSettings(
                        encryptionKeySyncSafely,
                        hMacKeySyncSafely,
                        keyBase64,
                        hmacKeyBase64,
                        KeyDerivation.CryptorConfigBuilder(),
                    )
                    val cipherWrapper = VersionedCipherWrapper(
                        true,
                        cryptoWrapper,
                        cipherSettings,
                    )
                    // Each pass encrypts a distinct string, "test0" through "test10000", and
                    // throws the decrypted result away.
                    val test = "test$i"
                    val encrypted = cipherWrapper.encrypt(test)
                    cipherWrapper.decrypt(encrypted)
                    cipherWrapper.dispose()
                }
            }
            val timeEnd = System.currentTimeMillis()
            Timber.d("debugCrypto: time %s", (timeEnd - timeStart).toString())
            // The same elapsed milliseconds are logged and shown in a snackbar.
            viewState.showInfoSnackbar("time " + (timeEnd - timeStart).toString())
        }
    }

    fun measureCryptoTimeBackground() {
        presenterScope.launch {
            val timeStart = System.currentTimeMillis()
            withContext(Dispatchers.Default) {
                // Unlike measureCryptoTime, the wrapper is built once and reused for all 10001
                // passes, so the two timings differ mainly by the per-pass setup cost.
                val cryptoWrapper = CryptoWrapper(
                    TermiusStorage.getInstance().salt,
                    TermiusStorage.getInstance().iv,
                    TermiusStorage.getInstance().macSalt,
                )
                val encryptionKeySyncSafely = TermiusStorage.getInstance().encryptionKeySyncSafely
                val hMacKeySyncSafely = TermiusStorage.getInstance().hMacKeySyncSafely
                val keyBase64 =
                    Base64.decode(TermiusStorage.getInstance().keyBase64, Base64.NO_WRAP)
                val hmacKeyBase64 =
                    Base64.decode(TermiusStorage.getInstance().hmacKeyBase64, Base64.NO_WRAP)
                val cipherSettings = CipherSettings(
                    encryptionKeySyncSafely,
                    hMacKeySyncSafely,
                    keyBase64,
                    hmacKeyBase64,
                    KeyDerivation.CryptorConfigBuilder(),
                )
                val cipherWrapper = VersionedCipherWrapper(
                    true,
                    cryptoWrapper,
                    cipherSettings,
                )
                // keyVersion is read once before the loop; since timeStart was taken earlier, this
                // read is part of the measured time.
                Timber.d("debugCrypto: ensure initialized %s", cipherWrapper.keyVersion.toString())
                for (i in 0..10000) {
                    val test = "test$i"
                    val encrypted = cipherWrapper.encrypt(test)
                    cipherWrapper.decrypt(encrypted)
                }
                // Disposed once after the loop and never used again.
                cipherWrapper.dispose()
            }
            val timeEnd = System.currentTimeMillis()
            Timber.d("debugCrypto: time %s", (timeEnd - timeStart).toString())
            viewState.showInfoSnackbar("time " + (timeEnd - timeStart).toString())
        }
    }

    fun showDebugMessage() {
        presenterScope.launch {
            viewState.showLoading()
        }
    }

    /**
     * Moxy calls this only for the first view attached, so these values are set once; attachView
     * handles the values refreshed on every attach.
     */
    override fun onFirstViewAttach() {
        viewState.clearInput()
        viewState.showMessageRes(termiusStorage.messageRes)
        // Both debug keys default to false when absent, which is the state clearDataSharedFlag and
        // the skipped write in saveDataSharedFlag leave behind.
        val wasDataShared = insensitiveKeyValueRepository.getBoolean(DEBUG_WAS_DATA_SHARED, false)
        val shouldShowRateUsDialog =
            insensitiveKeyValueRepository.getBoolean(DEBUG_SHOW_RATE_US_DIALOG, false)
        viewState.setVisible(shouldShowRateUsDialog)
        viewState.setProgressVisible(wasDataShared)
        viewState.setExpanded(termiusStorage.isTitleExpanded)
        viewState.setRefreshing(trialPromoShowedInteractor.isSharingEnabled)
    }

    fun showDebugMsg() {
        presenterScope.launch {
            viewState.showDebugNotificationMessage()
        }
    }

    fun clearViewStateAsync() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                // resetData runs on IO, and updateView waits until it has returned.
                adapterHolder.resetData()
            }
            viewState.updateView()
        }
    }

    fun hideViewState() {
        presenterScope.launch { viewState.updateView() }
    }

    fun triggerDebugAction() {
        presenterScope.launch {
            // Hands this presenter to triggerDebugActionTask inside the presenter's coroutine
            // scope.
            triggerDebugActionTask(this@DebugPanelPresenter)
        }
    }

    fun notifyDataChanged() {
        presenterScope.launch {
            viewState.hideKeyboard()
        }
    }

    fun requestTeamMembers() {
        presenterScope.launch {
            // Called on the presenter's dispatcher with true.
            bindingsForSyncService.requestTeamMembersList(true)
        }
    }

    fun loadConnectionHistory() {
        presenterScope.launch {
            // The when covers all three result types and shows a snackbar for each.
            when (val result = historyUseCase.loadHistoryConnections()) {
                is HistoryResult.SuccessResult -> {
                    // A null deletedItemLastId is stored as -1.
                    termiusStorage.setLastHistoryId(result.deletedItemLastId ?: -1L)
                    viewState.showInfoSnackbar("Success request history connections")
                }

                is HistoryResult.FailedResult -> viewState.showInfoSnackbar(result.errorMessage)
                is HistoryResult.ErrorResult -> viewState.showInfoSnackbar(
                    result.exception.message ?: "Unknown error occurred"
                )
            }
        }
    }

    companion object {
        /**
         * Keys in the insensitive key-value repository; the same names are used for writing,
         * reading and removing.
         */
        private const val DEBUG_WAS_DATA_SHARED = "was_data_shared"
        private const val DEBUG_SHOW_RATE_US_DIALOG = "show_rate_us_hosts_item"
        private const val KEY_LAST_SYNCED_DATA_FROM_SERVER = "Last Synced Time for bulk"

        /**
         * A companion-level value shared by every instance of this presenter in the process; it
         * starts as false and is not persisted.
         */
        private var debugFlag: Boolean = false

        /**
         * The public entry point to the private setter; toggleDebugFlag reaches the flag only
         * through this.
         */
        fun updateDebugFlag(value: Boolean) = setDebugFlag(value)

        private fun setDebugFlag(value: Boolean) {
            debugFlag = value
        }
    }
}
