package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * Shows the flows that ask for the account password, chosen by the intent's action.
 */
class NavigationPopUpWhenLargeProtectedActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFlowScreens(FLOW_SCREENS[intent.action])
    }

    private companion object {
        /**
         * Signing in again after the session ended: the password of the account it had, the two-factor
         * code when the account asks for one, and the forgotten-password step.
         */
        val FLOW_SCREENS = mapOf(
            "masterPasswordFlow" to listOf(
                FlowScreen(
                    R.id.masterPasswordEnterPasswordScreen,
                    "com.server.auditor.ssh.client.navigation.account.MasterPasswordEnterPasswordScreen",
                    mapOf(
                        R.id.action_masterPasswordEnterPasswordScreen_to_masterPasswordRequireTwoFactorCode to
                            R.id.masterPasswordRequireTwoFactorCode,
                        R.id.action_masterPasswordEnterPasswordScreen_to_resetPasswordScreen to R.id.resetPasswordScreen
                    )
                ),
                FlowScreen(
                    R.id.masterPasswordRequireTwoFactorCode,
                    "com.server.auditor.ssh.client.navigation.totp.MasterPasswordRequireTwoFactorCode"
                ),
                FlowScreen(
                    R.id.resetPasswordScreen,
                    "com.server.auditor.ssh.client.fragments.loginregistration.ResetPasswordScreen"
                )
            )
        )
    }
}
