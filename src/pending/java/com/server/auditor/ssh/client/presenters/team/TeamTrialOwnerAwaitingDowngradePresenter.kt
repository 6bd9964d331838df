/*
 * Drives a screen that downgrades a team trial for its owner and shows the outcome. When the first
 * view attaches, the view is initialized, the screen opening is logged, and the downgrade runs in
 * a coroutine. The downgrade first syncs and validates the team keys using the stored API key. It
 * then builds a personal cipher and a default-team-key cipher from stored crypto settings and
 * hands both to a TeamTrialDeactivator. On success a profile and bulk sync starts and the details
 * are hidden; otherwise a message is shown, and startDowngrade can run the same path again.
 */
package com.server.auditor.ssh.client.presenters.team

import analytics.Analytics
import android.util.Base64
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.SimpleView
import crypto.CryptoSystem
import crypto.SyncClock
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.history.VaultDataLoader
import kdf.KeyDerivation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.sync.api.SharedDataFetcher
import app.sync.api.TeamKeySynchronizer
import app.sync.api.TeamKeyValidator
import sync.TeamTrialDeactivationRepository
import app.sync.api.VaultKeysValidationResult
import app.teamkey.CipherSettings
import app.teamkey.CryptoWrapper
import app.teamkey.MessageCipher
import app.teamkey.VersionedCipherWrapper
import teamtrial.TeamTrialDeactivator
import vault.PersonalVaultKeyData
import vault.VaultKeyData

class TeamTrialOwnerAwaitingDowngradePresenter : MvpPresenter<SimpleView>() {
    /**
     * Each dependency is read once from its singleton or locator when the presenter is
     * constructed.
     */
    private val termiusStorage = TermiusStorage.getInstance()
    private val analytics = Analytics.getInstance()
    private val syncServiceHelper = DependencyContainer.getInstance().syncServiceHelper
    private val restApiClientFactory = ServiceLocator.getPrimarySyncClientFactory()

    companion object

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        with(viewState) {
            initView()
        }
        analytics.logScreenOpened()

        // presenterScope ties the downgrade to the presenter's lifetime, so the work is cancelled
        // when the presenter is destroyed.
        presenterScope.launch(block = {
            awaitDowngrade()
        })
    }

    private suspend fun awaitDowngrade() {
        try {
            val deactivator = buildDeactivator()

            // Only Succeeded counts as done; every other DeactivateResult shows the message and
            // leaves the details visible.
            when (deactivator.execute()) {
                is TeamTrialDeactivator.DeactivateResult.Succeeded -> {
                    syncServiceHelper.startProfileAndBulkSync()
                    viewState.hideDetails()
                }
                else -> viewState.showMessage()
            }
        } catch (e: IllegalStateException) {
            // buildDeactivator and createDefaultCipher report missing key data by throwing
            // IllegalStateException, so those cases end here too; other exception types are not
            // caught by this handler.
            viewState.showMessage()
        }
    }

    private suspend fun buildDeactivator(): TeamTrialDeactivator {
        // Keys are validated before any cipher is built; a null result or missing personal key
        // aborts the run via the catch in awaitDowngrade.
        val vaultValidationResult = validateVaultKeys()
            ?: throw IllegalStateException("Vaults keys validation result is null")
        val personalVaultKeyData = vaultValidationResult.getPersonalKeyData()
                ?: throw IllegalStateException("Personal vault key data is null")
        val teamVaultKeyData = vaultValidationResult.getTeamKeys()
        val serviceLocator = ServiceLocator

        val sharedDataFetcher = SharedDataFetcher(
            restApiClientFactory,
            serviceLocator.getIoExecutor()
        )

        // The deactivation calls use the secondary sync client factory, while SharedDataFetcher
        // uses the primary one held in the field.
        val deactivationRepository = TeamTrialDeactivationRepository(
            serviceLocator.getSecondarySyncClientFactory(),
            serviceLocator.getIoExecutor()
        )

        return TeamTrialDeactivator(
            sharedDataFetcher,
            deactivationRepository,
            termiusStorage,
            createDefaultCipher(teamVaultKeyData),
            createPersonalCipher(personalVaultKeyData)
        )
    }

    /**
     * Wraps copies of the personal public, private and encryption keys with the shared cipher
     * settings, together with the storage's legacy crypto flag.
     */
    private fun createPersonalCipher(personalVaultKeyData: PersonalVaultKeyData): VersionedCipherWrapper {
        val isLegacyCryptoMode = TermiusStorage.getInstance().isLegacyCryptoMode
        val cryptoWrapper = CryptoWrapper(
            personalVaultKeyData.publicKeyCopy,
            personalVaultKeyData.privateKeyCopy,
            personalVaultKeyData.encryptionKeyCopy
        )

        val cipherSettings = CipherSettings(
            TermiusStorage.getInstance().getEncryptionKeySyncSafely(),
            TermiusStorage.getInstance().getHMacKeySyncSafely(),
            Base64.decode(TermiusStorage.getInstance().getCryptoSalt(), Base64.NO_WRAP),
            Base64.decode(TermiusStorage.getInstance().getCryptoIv(), Base64.NO_WRAP),
            KeyDerivation.CryptorConfigBuilder()
        )

        return VersionedCipherWrapper(
            isLegacyCryptoMode,
            cryptoWrapper,
            cipherSettings
        )
    }

    private fun createDefaultCipher(teamVaultKeyData: List<VaultKeyData>): MessageCipher {
        // The first key flagged as default wins; an empty list or one with no default key throws,
        // which ends in showMessage.
        val defaultVaultKeyData = teamVaultKeyData.firstOrNull(VaultKeyData::isDefaultKey)
            ?: throw IllegalStateException("Default vault key data is null")

        val cryptoWrapper = CryptoWrapper(
            defaultVaultKeyData.issuerPublicKeyContentCopy,
            TermiusStorage.getInstance().deviceKey,
            defaultVaultKeyData.keyContentCopy,
            defaultVaultKeyData.originalKeyCopy,
            SyncClock.SyncConfigBuilder()
        )

        val cipherSettings = CipherSettings(
            TermiusStorage.getInstance().getEncryptionKeySyncSafely(),
            TermiusStorage.getInstance().getHMacKeySyncSafely(),
            Base64.decode(TermiusStorage.getInstance().getCryptoSalt(), Base64.NO_WRAP),
            Base64.decode(TermiusStorage.getInstance().getCryptoIv(), Base64.NO_WRAP),
            KeyDerivation.CryptorConfigBuilder()
        )

        return MessageCipher(
            cryptoWrapper,
            cipherSettings
        )
    }

    private suspend fun validateVaultKeys(): VaultKeysValidationResult? {
        val serviceLocator = ServiceLocator
        val teamKeySynchronizer = TeamKeySynchronizer(
            serviceLocator.getIoExecutor(),
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            TermiusStorage.getInstance().isSyncingLiveData,
            TermiusStorage.getInstance(),
            TeamKeyValidator(),
            VaultDataLoader(serviceLocator.getIdentitySync(), serviceLocator.getHostSync()),
            CryptoSystem.FromKeyPairFactory(),
            SyncClock.SyncConfigBuilder()
        )

        // Without a stored API key, validation is skipped and null is returned, so the downgrade
        // shows the message.
        val apiKey = TermiusStorage.getInstance().apiKey ?: return null
        val sri = restApiClientFactory.createCustomApiKeyApiClient(apiKey)
        val validationResult = teamKeySynchronizer.syncTeamKey(sri)

        // A result that demands re-login is treated the same as no result: null, and therefore
        // showMessage.
        return if (!validationResult.requireRelogin) {
            validationResult
        } else {
            null
        }
    }

    fun onEmptyEvent() {
        // Intentionally does nothing.
    }

    fun showDetailsAfterDelay() {
        presenterScope.launch {
            // The details appear 250 ms after the call, not at once.
            delay(250L)
            viewState.showDetails()
        }
    }

    fun startDowngrade() {
        // Re-runs the whole flow from key validation onward; nothing from an earlier attempt is
        // reused.
        presenterScope.launch(block = {
            awaitDowngrade()
        })
    }
}
