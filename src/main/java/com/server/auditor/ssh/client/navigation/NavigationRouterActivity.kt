package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import navargs.LoginActivityArgs

/**
 * Shows a flow chosen by the intent's action. The backup and sync flow tells a signed-in user that the
 * data is synced with the account, and offers sign-in to anyone else; the devices screen lists the
 * account's devices.
 */
class NavigationRouterActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (intent.action) {
            "backupAndSyncFlow" -> showBackupAndSync()
            "backUpAndSyncDevicesScreen" ->
                showFlow("com.server.auditor.ssh.client.navigation.account.BackUpAndSyncDevicesScreen")
            else -> showFlow(null)
        }
    }

    private fun showBackupAndSync() {
        if (TermiusStorage.getInstance().isLoggedIn) {
            showMessage(R.string.backup_sync_title, R.string.backup_sync_signed_in)
        } else {
            showMessage(R.string.backup_sync_title, R.string.backup_sync_sign_in_message, R.string.sign_in) {
                val intent = Intent(this, LoginActivity::class.java)
                intent.action = "loginFlowAction"
                intent.putExtras(LoginActivityArgs.Builder(SIGN_IN_REQUEST, true, false).build().toBundle())
                startActivity(intent)
                finish()
            }
        }
    }

    private companion object {
        const val SIGN_IN_REQUEST = 110
    }
}
