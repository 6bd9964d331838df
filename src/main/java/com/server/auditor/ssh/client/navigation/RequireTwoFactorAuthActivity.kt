package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * Tells the user that the team requires two-factor authentication before the account can sync.
 */
class RequireTwoFactorAuthActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shown = true
        showMessage(R.string.two_factor_required_title, R.string.two_factor_required_message)
    }

    override fun onDestroy() {
        shown = false
        super.onDestroy()
    }

    companion object {
        private var shown = false

        /**
         * True while the screen is open, so it is not opened twice.
         */
        @JvmStatic
        fun isShown(): Boolean = shown
    }
}
