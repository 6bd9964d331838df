package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity

/**
 * Turns two-factor authentication on ("actionTwoFactorEnable": the password, the provider, the authenticator's
 * secret and a code from it) or off ("actionTwoFactorDisable": the password and a code), also when the team
 * requires it before the account can sync. Ends with RESULT_OK once the server took the change.
 */
class RequireTwoFactorAuthActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shown = true
        showFlowScreens(if (intent.action in ACTIONS) TWO_FACTOR_SCREENS else null)
    }

    override fun onDestroy() {
        shown = false
        super.onDestroy()
    }

    companion object {
        const val ACTION_ENABLE = "actionTwoFactorEnable"
        const val ACTION_DISABLE = "actionTwoFactorDisable"

        /** The argument that carries the password step's security token to the next steps. */
        const val SECURITY_TOKEN = "securityToken"

        private val ACTIONS = setOf(ACTION_ENABLE, ACTION_DISABLE)
        private const val TOTP = "com.server.auditor.ssh.client.navigation.totp"

        private val TWO_FACTOR_SCREENS = listOf(
            FlowScreen(
                R.id.twoFactorPasswordScreen,
                "$TOTP.TwoFactorPasswordScreen",
                mapOf(
                    R.id.action_twoFactorPasswordScreen_to_chooseTwoFactorProviderScreen to R.id.chooseTwoFactorProviderScreen,
                    R.id.action_twoFactorPasswordScreen_to_disableTwoFactorAuthScreen to R.id.disableTwoFactorAuthScreen
                )
            ),
            FlowScreen(
                R.id.chooseTwoFactorProviderScreen,
                "$TOTP.ChooseTwoFactorProviderScreen",
                mapOf(
                    R.id.action_chooseTwoFactorProviderScreen_to_configureTotpScreen to R.id.configureTotpScreen,
                    R.id.action_chooseTwoFactorProviderScreen_to_enterPhoneNumberTwoFactorAuthScreen to
                        R.id.enterPhoneNumberTwoFactorAuthScreen
                )
            ),
            FlowScreen(R.id.configureTotpScreen, "$TOTP.ConfigureTotpScreen"),
            FlowScreen(R.id.enterPhoneNumberTwoFactorAuthScreen, "$TOTP.EnterPhoneNumberTwoFactorAuthScreen"),
            FlowScreen(R.id.disableTwoFactorAuthScreen, "$TOTP.DisableTwoFactorAuthScreen")
        )

        private var shown = false

        /**
         * True while the screen is open, so it is not opened twice.
         */
        @JvmStatic
        fun isShown(): Boolean = shown
    }
}
