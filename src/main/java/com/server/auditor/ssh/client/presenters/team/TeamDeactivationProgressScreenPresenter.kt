/*
 * Ends a team trial: it syncs team keys, builds the team and personal ciphers, runs
 * TeamTrialDeactivator, and shows success or error on the view. onFirstViewAttach shows loading
 * and starts the first run; startDeactivationFlow starts the same run again. Each run syncs team
 * keys with the stored API key, then builds a team cipher from the default team vault key and a
 * personal cipher from the personal key data. Both ciphers also use the stored encryption and HMAC
 * keys and salts. A missing key raises IllegalStateException, which runDeactivation turns into an
 * error state.
 */
package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.teamtrial.TeamDeactivationProgressView
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import app.di.ServiceLocator
import app.history.VaultDataLoader
import app.sync.api.DeactivateTeamTrialRepository
import app.sync.api.SharedDataFetcher
import app.sync.api.TeamKeySynchronizer
import app.sync.api.TeamKeyValidator
import app.sync.api.VaultKeysValidationResult
import app.sync2.TeamTrialDeactivator
import app.sync3.VaultKeysRepository
import app.sync3.VaultRepository
import app.teamkey.CipherSettings
import app.teamkey.CryptoWrapper
import app.teamkey.MessageCipher
import app.teamkey.VersionedCipherWrapper
import cryptosystem.CryptoSystem
import cryptosystem.MemberCryptoSystem
import app.teamkey.KeyDerivation
import vault.PersonalVaultKeyData
import vault.VaultKeyData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * teamTrialTargetAction only picks which downgrade dialog showDowngradeNotice opens; purchase
 * actions are not meant to reach this screen.
 */
class TeamDeactivationProgressScreenPresenter(private val teamTrialTargetAction: EndOfTeamTrialTargetAction) :
    MvpPresenter<TeamDeactivationProgressView>() {
    
    companion object

    private val termiusStorage = TermiusStorage.getInstance()
    private val apiClientFactory = ServiceLocator.primarySyncClientFactory

    fun onCancel() {
    }

    /**
     * Runs the whole deactivation again, for example after an error. Unlike onFirstViewAttach, it
     * does not call showLoading first.
     */
    fun startDeactivationFlow() {
        presenterScope.launch {
            try {
                runDeactivation()
            } catch (ex: IllegalStateException) {
                viewState.showError()
            }
        }
    }

    fun showDowngradeNotice() {
        presenterScope.launch {
            // The delay runs inside presenterScope, so the dialog is not shown if the scope is
            // cancelled before 250 ms pass.
            delay(250)

            when (teamTrialTargetAction) {
                EndOfTeamTrialTargetAction.DowngradeToProPlan,
                EndOfTeamTrialTargetAction.DowngradeToStarterPlan -> viewState.showDowngradeDialog(teamTrialTargetAction)
                is EndOfTeamTrialTargetAction.BuyProMonthlyPlan,
                is EndOfTeamTrialTargetAction.BuyProYearlyPlan -> {
                    // Purchase actions land here and throw IllegalStateException inside the
                    // launched coroutine.
                    error(
                            "This [TeamDeactivationProgressScreen] shouldn't be" +
                                    " shown for these [EndOfTeamTrialTargetAction] types." +
                                    " Check your code!"
                    )
                }
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Loading is shown before the launch, so progress stays visible while key sync and
        // deactivation run.
        viewState.showLoading()
        presenterScope.launch {
            runDeactivation()
        }
    }

    private suspend fun runDeactivation() {
        try {
            val deactivator = buildDependencies()
            val result = deactivator.execute()

            // Only Succeeded maps to success; every other DeactivateResult shows the error state.
            when (result) {
                is TeamTrialDeactivator.DeactivateResult.Succeeded -> viewState.showSuccess()
                else -> viewState.showError()
            }
        } catch (ex: IllegalStateException) {
            // This catches the error() calls in buildDependencies and buildDefaultVaultCrypto: a
            // null validation result, a null personal key, or no default team key. Other exception
            // types are not caught here.
            viewState.showError()
        }
    }

    /**
     * Key validation must come first because both ciphers are built from the key data it returns.
     */
    private suspend fun buildDependencies(): TeamTrialDeactivator {
        val vaultKeysValidationResult = checkVaultKeysValidity()
            ?: error("Vaults keys validation result is null")
        val personalVaultKeyData = vaultKeysValidationResult.personalKeyData
           ?: error("Personal vault key data is null")
        val teamVaultKeyData = vaultKeysValidationResult.teamKeys

        val sharedDataFetcher = SharedDataFetcher(
            apiClientFactory,
            ServiceLocator.ioExecutor
        )
        // This uses the same primary sync client factory as apiClientFactory.
        val retrofitHelper = DeactivateTeamTrialRepository(
            ServiceLocator.primarySyncClientFactory,
            ServiceLocator.ioExecutor
        )
        val teamVaultCryptoAlgorithm = buildDefaultVaultCrypto(teamVaultKeyData)
        val personalVaultCryptoAlgorithm =
            buildPersonalCryptoSettings(personalVaultKeyData)

        return TeamTrialDeactivator(
            sharedDataFetcher,
            retrofitHelper,
            termiusStorage,
            teamVaultCryptoAlgorithm,
            personalVaultCryptoAlgorithm,
        )
    }

    /**
     * Wraps the personal public, private and encryption key copies together with the stored keys
     * and salts. The new-crypto flag from storage is passed in so the wrapper can choose a cipher
     * version.
     */
    private fun buildPersonalCryptoSettings(personalVaultKeyData: PersonalVaultKeyData): VersionedCipherWrapper {
        return VersionedCipherWrapper(
            termiusStorage.isNewCryptoEnabled(),
            CryptoWrapper(
                personalVaultKeyData.publicKeyCopy,
                personalVaultKeyData.privateKeyCopy,
                personalVaultKeyData.encryptionKeyCopy
            ),
            CipherSettings(
                termiusStorage.getEncryptionKey(),
                termiusStorage.getHmacKey(),
                termiusStorage.getCryptoSalt(),
                termiusStorage.getHmacSalt(),
                KeyDerivation.CryptorConfigBuilder()
            )
        )
    }

    private fun buildDefaultVaultCrypto(vaultKeyDataList: List<VaultKeyData>): MessageCipher {
        // Takes the first entry whose isDefaultKey is true; for [A, B(default), C(default)] it
        // takes B. An empty list, or a list with no default entry, throws IllegalStateException.
        val vaultKeyData = vaultKeyDataList.firstOrNull { it.isDefaultKey }
            ?: error("Default vault key data is null")

        // The issuer's public key and the vault key content are paired with this member's own
        // stored private key.
        val cryptoWrapper = CryptoWrapper(
            vaultKeyData.issuerPublicKeyContentCopy,
            termiusStorage.getPrivateKey(),
            vaultKeyData.keyContentCopy,
            vaultKeyData.originalKeyCopy,
            MemberCryptoSystem.SyncConfigBuilder()
        )
        // These are the same stored keys and salts that the personal cipher uses.
        val cipherSettings = CipherSettings(
            termiusStorage.getEncryptionKey(),
            termiusStorage.getHmacKey(),
            termiusStorage.getCryptoSalt(),
            termiusStorage.getHmacSalt(),
            KeyDerivation.CryptorConfigBuilder()
        )

        return MessageCipher(cryptoWrapper, cipherSettings)
    }

    // Returns null when there is no API key or when the sync asks for a re-login.
    private suspend fun checkVaultKeysValidity(): VaultKeysValidationResult? {
        val ioExecutor = ServiceLocator.ioExecutor
        val keyRotationRepository = termiusStorage.getInsensitiveKeyValueRepository()
        val keysSyncingLiveData = termiusStorage.getSyncInProgressLiveData()
        val syncedVaultKeysValidator = TeamKeyValidator()
        val vaultDataLoader = VaultDataLoader(
            VaultRepository(apiClientFactory, ServiceLocator.networkDispatcher),
            VaultKeysRepository(apiClientFactory, ServiceLocator.networkDispatcher)
        )
        val keySynchronizer = TeamKeySynchronizer(
            ioExecutor,
            keyRotationRepository,
            keysSyncingLiveData,
            termiusStorage,
            syncedVaultKeysValidator,
            vaultDataLoader,
            CryptoSystem.CryptoSystemFromKeyPairFactory(),
            MemberCryptoSystem.SyncConfigBuilder()
        )
        // With no API key this returns null before any network call, even though the synchronizer
        // above has already been built.
        val apiKey = termiusStorage.apiKey ?: return null
        val apiClient = apiClientFactory.createCustomApiKeyApiClient(apiKey)
        // syncTeamKey runs in the ServiceLocator.ioExecutor context rather than presenterScope's
        // own dispatcher.
        val result = withContext(ServiceLocator.ioExecutor) {
            keySynchronizer.syncTeamKey(apiClient)
        }
        // A re-login request becomes null, which buildDependencies turns into
        // IllegalStateException and then the error view.
        return if (result.requireRelogin)
            null
        else
            result
    }
}
