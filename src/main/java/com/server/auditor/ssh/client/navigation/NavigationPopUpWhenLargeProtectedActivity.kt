package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * Shows the flows that ask for the account password, chosen by the intent's action.
 */
class NavigationPopUpWhenLargeProtectedActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFlow(START_SCREENS[intent.action])
    }

    private companion object {
        val START_SCREENS = mapOf(
            "masterPasswordFlow" to "com.server.auditor.ssh.client.navigation.account.MasterPasswordEnterPasswordScreen"
        )
    }
}
