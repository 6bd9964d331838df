/*
 * Shows a one-button message. Pressing the button builds a migrator and runs it on the activity's
 * lifecycle scope, and the migrator reports back through the MigrationCallback methods here.
 * Results that list devices and members, or that report the account as already migrated, end in
 * finishMigrated, which shows the count in a toast and closes with RESULT_OK. The three
 * setup-check failures only show a toast and do not finish the activity.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.account.EncryptionMigrator
import app.di.DependencyContainer
import app.di.ServiceLocator
import app.sync.CheckingSetupRepository
import app.sync3.EncryptedKeySetFetcher
import app.sync3.FullSyncRunner
import app.sync3.HistoryBeforeCryptoLoader
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.showMessage
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import cryptosystem.CryptoSystem
import encryptionschema.SchemaVersionRepository
import keys.KeyEncryptor
import kotlinx.coroutines.launch
import teamowner.TeamOwnerRepository

/**
 * Tells a user of personal encryption that the new encryption is needed first; "Turn on" runs the
 * EncryptionMigrator (personal key set stored, full sync, history, the devices and members to update) and
 * finishes once it is through.
 */
class NewCryptoActivity : SshBaseFragmentActivity(), EncryptionMigrator.MigrationCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMessage(R.string.new_crypto_title, R.string.new_crypto_message, R.string.new_crypto_turn_on) {
            // Launched in lifecycleScope, so the migration coroutine is cancelled if the activity
            // is destroyed while it runs.
            lifecycleScope.launch { migrator().migrate() }
        }
    }

    /**
     * Builds a new migrator with all its dependencies on each call, taking the shared services
     * from storage, the service locator and the dependency container.
     */
    private fun migrator(): EncryptionMigrator {
        val storage = TermiusStorage.getInstance()
        val locator = ServiceLocator.instance
        val syncServiceHelper = DependencyContainer.getInstance().syncServiceHelper
        return EncryptionMigrator(
            this,
            CheckingSetupRepository(locator.primarySyncClientFactory, locator.networkDispatcher) { MobileDeviceHelper().token },
            TeamOwnerRepository(locator.networkDispatcher, storage),
            SchemaVersionRepository(storage.insensitiveKeyValueRepository),
            FullSyncRunner(syncServiceHelper),
            HistoryBeforeCryptoLoader(syncServiceHelper),
            EncryptedKeySetFetcher(locator.primarySyncClientFactory, locator.networkDispatcher),
            KeyEncryptor(storage, CryptoSystem.CryptoSystemFromKeyPairFactory()),
        )
    }

    /**
     * Both lists are counted together: 3 stale devices and 2 members give 5 in the toast.
     */
    override fun onShowDevicesAndMembersToUpdate(
        devicesToUpdate: List<StaleDeviceObject>,
        membersToUpdate: List<StaleDeviceObject>
    ) = finishMigrated(devicesToUpdate.size + membersToUpdate.size)

    override fun onShowDevicesToUpdate(devicesToUpdate: List<StaleDeviceObject>) = finishMigrated(devicesToUpdate.size)

    override fun onCheckingSetupError() = toast(getString(R.string.login_registration_unexpected_error))

    override fun onCheckingSetupException() = toast(getString(R.string.login_registration_unexpected_error))

    override fun onCheckingSetupNetworkError() = toast(getString(R.string.toast_internet_available))

    /**
     * There is nothing left to update, so the toast reports 0.
     */
    override fun onAlreadyMigrated() = finishMigrated(0)

    private fun finishMigrated(toUpdate: Int) {
        // Asks the sync helper for the user profile before the activity closes.
        DependencyContainer.getInstance().syncServiceHelper.getUserProfile()
        toast(getString(R.string.new_crypto_key_set_stored, toUpdate))
        // The error callbacks set no result, so only this path returns RESULT_OK to the caller.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}
