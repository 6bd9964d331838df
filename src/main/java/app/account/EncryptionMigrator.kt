/*
 * Carries an account through a chain of suspend steps toward a newer encryption setup and reports
 * where it stopped through a MigrationCallback. migrate first checks the stored schema version. It
 * then fetches the encrypted key set, stores the personal key, runs a full sync and checks the
 * version again. After that it loads history, asks whether the user is a team owner, and lists
 * stale devices, plus members for owners. Each step calls the next only on success, and each other
 * branch ends the chain with one callback, often after logging.
 */
package app.account

import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import app.sync.CheckingSetupRepository
import app.sync3.EncryptedKeySetFetcher
import app.sync3.FullSyncRunner
import app.sync3.HistoryBeforeCryptoLoader
import encryptionschema.SchemaVersionRepository
import errors.AlreadyMigratedException
import errors.DevicesSetupException
import errors.LoadHistoryException
import errors.MembersSetupException
import errors.SyncWatcherException
import errors.TeamOwnerException
import app.util.exhaustive
import keys.KeyEncryptor
import logging.ExceptionLogger
import teamowner.TeamOwnerRepository

/**
 * Holds no mutable state of its own, so each call to migrate runs the whole chain again against
 * the injected repositories.
 */
class EncryptionMigrator(
    private val callback: MigrationCallback,
    private val checkingSetupRepo: CheckingSetupRepository,
    private val isTeamOwnerRepo: TeamOwnerRepository,
    private val encryptionSchemaVersionRepository: SchemaVersionRepository,
    private val syncServiceWatcherRepository: FullSyncRunner,
    private val loadHistoryWatchRepository: HistoryBeforeCryptoLoader,
    private val fetchKeySetApiRepository: EncryptedKeySetFetcher,
    private val personalEncryptionKeySetStoreRepository: KeyEncryptor
) {

    /**
     * In every branch shown, a migrate call ends by invoking one of these methods.
     */
    interface MigrationCallback {
        fun onShowDevicesAndMembersToUpdate(
            devicesToUpdate: List<StaleDeviceObject>,
            membersToUpdate: List<StaleDeviceObject>
        )

        fun onShowDevicesToUpdate(devicesToUpdate: List<StaleDeviceObject>)
        fun onCheckingSetupError()
        fun onCheckingSetupException()
        fun onCheckingSetupNetworkError()
        fun onAlreadyMigrated()
    }

    /**
     * Stops at once if the schema already matches, so no key is fetched or stored for a migrated
     * account.
     */
    suspend fun migrate() {
        if (isAlreadyMigrated()) {
            ExceptionLogger.e(AlreadyMigratedException())
            callback.onAlreadyMigrated()
            return
        }

        migratePersonalKey()
    }

    private suspend fun migratePersonalKey() {
        // The when is used as an expression with exhaustive, so adding a FetchResult case forces a
        // matching branch here.
        when (val result = fetchKeySetApiRepository.fetchEncryptedKeySet()) {
            is EncryptedKeySetFetcher.FetchResult.Success -> {
                val encryptedKey = result.keySet.encryptedPersonalKey
                val success = personalEncryptionKeySetStoreRepository.storeEncryptedKey(encryptedKey)

                // A false result from storing the key ends the chain with a setup error, and no
                // sync is attempted.
                if (success) {
                    checkSyncServiceWatcher()
                } else {
                    callback.onCheckingSetupError()
                }
            }
            EncryptedKeySetFetcher.FetchResult.NetworkException -> callback.onCheckingSetupNetworkError()
            EncryptedKeySetFetcher.FetchResult.Failed -> callback.onCheckingSetupError()
        }.exhaustive
    }

    private suspend fun checkSyncServiceWatcher() {
        // Only SuccessOutcome continues the chain. CancelledOutcome reports a network error, while
        // NetworkErrorOutcome, SkippedOutcome and FailureOutcome each log SyncWatcherException and
        // report a general setup error.
        when (val result = syncServiceWatcherRepository.startFullSync()) {
            is FullSyncRunner.SyncOutcome.SuccessOutcome -> migrateIfNeeded()
            is FullSyncRunner.SyncOutcome.FailureOutcome -> {
                ExceptionLogger.e(SyncWatcherException())
                callback.onCheckingSetupError()
            }
            is FullSyncRunner.SyncOutcome.CancelledOutcome -> callback.onCheckingSetupNetworkError()
            is FullSyncRunner.SyncOutcome.SkippedOutcome -> {
                ExceptionLogger.e(SyncWatcherException())
                callback.onCheckingSetupError()
            }
            FullSyncRunner.SyncOutcome.NetworkErrorOutcome -> {
                ExceptionLogger.e(SyncWatcherException())
                callback.onCheckingSetupError()
            }
        }.exhaustive
    }

    private suspend fun checkIsTeamOwnerAndShowDevices() {
        // History must load before the team-owner check, because the owner query and device lookup
        // run only in the Success branch.
        when (val result = loadHistoryWatchRepository.retrieveAllHistory()) {
            HistoryBeforeCryptoLoader.HistoryResult.Success -> {
                val isTeamOwner = isTeamOwnerRepo.isTeamOwner()
                showDevicesToUpdate(isTeamOwner)
            }
            HistoryBeforeCryptoLoader.HistoryResult.Timeout -> callback.onCheckingSetupNetworkError()
            is HistoryBeforeCryptoLoader.HistoryResult.ResultCode -> {
                ExceptionLogger.e(LoadHistoryException())
                callback.onCheckingSetupError()
            }
            HistoryBeforeCryptoLoader.HistoryResult.ServiceFailure -> {
                // A service failure here is logged as TeamOwnerException, not
                // LoadHistoryException.
                ExceptionLogger.e(TeamOwnerException())
                callback.onCheckingSetupError()
            }
        }.exhaustive
    }

    private suspend fun showDevicesToUpdate(isTeamOwner: Boolean) {
        when (val result = checkingSetupRepo.checkDevices()) {
            is CheckingSetupRepository.CheckingSetupResult.DevicesFound -> {
                // A non-owner gets the device list right away, while an owner triggers a second
                // request for members before any callback fires.
                if (isTeamOwner) {
                    showDevicesAndMembersToUpdate(result.data.objects)
                } else {
                    callback.onShowDevicesToUpdate(result.data.objects)
                }
            }
            is CheckingSetupRepository.CheckingSetupResult.CheckingSetupFailure -> {
                ExceptionLogger.e(result.exception)
                callback.onCheckingSetupError()
            }
            is CheckingSetupRepository.CheckingSetupResult.CheckingSetupNetworkFailure -> {
                callback.onCheckingSetupNetworkError()
            }
            is CheckingSetupRepository.CheckingSetupResult.CheckingSetupException -> {
                ExceptionLogger.e(DevicesSetupException())
                callback.onCheckingSetupException()
            }
        }
    }

    private suspend fun showDevicesAndMembersToUpdate(listOfDevices: List<StaleDeviceObject>) {
        // The devices from the first request are passed through unchanged and paired with the
        // members returned here.
        when (val result = checkingSetupRepo.checkDevicesAndMembers()) {
            is CheckingSetupRepository.CheckingSetupResult.DevicesAndMembersFound -> {
                callback.onShowDevicesAndMembersToUpdate(listOfDevices, result.data.objects)
            }
            is CheckingSetupRepository.CheckingSetupResult.CheckingSetupFailure -> {
                ExceptionLogger.e(result.exception)
                callback.onCheckingSetupError()
            }
            is CheckingSetupRepository.CheckingSetupResult.CheckingSetupNetworkFailure -> {
                callback.onCheckingSetupNetworkError()
            }
            is CheckingSetupRepository.CheckingSetupResult.CheckingSetupException -> {
                ExceptionLogger.e(MembersSetupException())
                callback.onCheckingSetupException()
            }
        }
    }

    private suspend fun migrateIfNeeded() {
        // Checked again after the full sync, since the sync may have changed the stored schema
        // version; a match reports already migrated without logging.
        if (isAlreadyMigrated()) {
            callback.onAlreadyMigrated()
        } else {
            checkIsTeamOwnerAndShowDevices()
        }
    }

    /**
     * An exact string comparison, so any other value, such as a different case, counts as not
     * migrated.
     */
    private fun isAlreadyMigrated(): Boolean = (encryptionSchemaVersionRepository.getVersion() == "v5")
}
