package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import navargs.LoginActivityArgs

/**
 * Shows a flow chosen by the intent's action: the back up and sync screens, which hand on to sign-in when the
 * setup needs the account and go on to the setup once signed in, the devices screen that lists the account's devices,
 * or the conflicts of a move to another vault.
 */
class NavigationRouterActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (intent.action) {
            "backupAndSyncFlow" -> showBackupAndSync()
            "backUpAndSyncDevicesScreen" ->
                showFlow("com.server.auditor.ssh.client.navigation.account.BackUpAndSyncDevicesScreen")
            "showOrdinaryConflictsScreen", "showPFConflictsScreen" ->
                showFlow("com.server.auditor.ssh.client.vaults.conflicts.ConflictsScreen")
            else -> showFlow(null)
        }
    }

    /**
     * The back up and sync screens: the first screen, how the data is kept safe, the setup (after sign-in), the
     * desktop app, and the sync with its result.
     */
    private fun showBackupAndSync() {
        showFlowScreens(listOf(
            FlowScreen(R.id.backup_sync_promo, "$BACKUP_SYNC.BackUpAndSyncPromoScreen", mapOf(
                R.id.action_backup_sync_to_secure_vault to R.id.backup_sync_secure_vault,
                R.id.action_backup_sync_to_setup to R.id.backup_sync_secure_sync_setup
            )),
            FlowScreen(R.id.backup_sync_secure_vault, "$BACKUP_SYNC.BackUpAndSyncSecureVaultScreen",
                mapOf(R.id.action_backup_sync_to_setup to R.id.backup_sync_secure_sync_setup)),
            FlowScreen(R.id.backup_sync_secure_sync_setup, "$BACKUP_SYNC.BackUpAndSyncSecureSyncSetupScreen",
                mapOf(R.id.action_backup_sync_to_desktop_promo to R.id.backup_sync_desktop_promo)),
            FlowScreen(R.id.backup_sync_desktop_promo, "$BACKUP_SYNC.BackUpAndSyncDesktopPromoScreen",
                mapOf(R.id.action_backup_sync_to_progress to R.id.backup_sync_progress)),
            FlowScreen(R.id.backup_sync_progress, "$BACKUP_SYNC.BackUpAndSyncProgressScreen")
        ))
    }

    /**
     * After sign-up (RESULT_OK) or sign-in (RESULT_FIRST_USER) the flow goes on to the setup; without it the flow closes.
     */
    private val signIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK || result.resultCode == Activity.RESULT_FIRST_USER) {
            (supportFragmentManager.findFragmentById(R.id.flow_container) as NavHostFragment).navController
                .navigate(R.id.action_backup_sync_to_setup)
        } else {
            finish()
        }
    }

    /**
     * Hands on to sign-in, which the back up needs.
     */
    fun startSignIn() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.action = "loginFlowAction"
        intent.putExtras(LoginActivityArgs.Builder(SIGN_IN_REQUEST, true, false).build().toBundle())
        signIn.launch(intent)
    }

    private companion object {
        const val SIGN_IN_REQUEST = 110
        const val BACKUP_SYNC = "com.server.auditor.ssh.client.navigation.backupandsync"
    }
}
