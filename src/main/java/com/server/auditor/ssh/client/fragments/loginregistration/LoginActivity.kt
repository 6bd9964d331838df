package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.navigation.showFlow

/**
 * Shows the welcome, sign-in and sign-up flows, chosen by the intent's action.
 */
class LoginActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFlow(START_SCREENS[intent.action])
    }

    private companion object {
        val START_SCREENS = mapOf(
            "redesignedWelcomeFlowAction" to "com.server.auditor.ssh.client.onboarding.WelcomeScreen",
            "loginFlowAction" to "com.server.auditor.ssh.client.fragments.loginregistration.SignUpChooserScreen",
            "registrationFlowAction" to "com.server.auditor.ssh.client.fragments.loginregistration.SignUpChooserScreen"
        )
    }
}
