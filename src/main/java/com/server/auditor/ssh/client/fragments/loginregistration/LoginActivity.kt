/*
 * Picks a list of FlowScreen entries by the intent's action and passes it to showFlowScreens. Each
 * entry pairs a destination id with a fragment class name and maps the navigation actions that
 * leave that screen to the destinations they reach. LOGIN_SCREENS is shared: the welcome flow puts
 * WelcomeScreen in front of it, and the login and registration actions use it unchanged. An action
 * missing from FLOW_SCREENS makes the lookup return null.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.navigation.FlowScreen
import com.server.auditor.ssh.client.navigation.showFlowScreens

/**
 * Shows the welcome, sign-in and sign-up flows, chosen by the intent's action. Each flow holds every
 * step its screens lead to; its first screen starts it with the intent's extras.
 */
class LoginActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The action is read from the launching intent on every creation.
        showFlowScreens(FLOW_SCREENS[intent.action])
    }

    private companion object {
        /**
         * Package prefix for the class names of screens in this package. Screens in other
         * packages, like the two-factor and welcome screens, are given by their full names.
         */
        const val LOGIN = "com.server.auditor.ssh.client.fragments.loginregistration"

        /**
         * The steps of sign-up and sign-in, from the chooser on. The sign-in chooser is the e-mail step of sign-in.
         */
        val LOGIN_SCREENS = listOf(
            FlowScreen(
                R.id.signUpChooserScreen,
                "$LOGIN.SignUpChooserScreen",
                mapOf(
                    R.id.action_signUpChooserScreen_to_signInChooserScreen to R.id.signInEnterEmailScreen,
                    R.id.action_signUpChooserScreen_to_signUpEnterEmailScreen to R.id.signUpEnterEmailScreen,
                    R.id.action_signUpChooserScreen_to_signUpEnterPasswordScreen to R.id.signUpEnterPasswordScreen,
                    R.id.action_signUpChooserScreen_to_signInEnterPasswordScreen to R.id.signInEnterPasswordScreen
                )
            ),
            FlowScreen(
                R.id.signUpEnterEmailScreen,
                "$LOGIN.SignUpEnterEmailScreen",
                mapOf(
                    R.id.action_signUpEnterEmailScreen_to_signInEnterPasswordScreen to R.id.signInEnterPasswordScreen,
                    R.id.action_signUpEnterEmailScreen_to_signUpEnterPasswordScreen to R.id.signUpEnterPasswordScreen
                )
            ),
            FlowScreen(
                R.id.signInEnterEmailScreen,
                "$LOGIN.SignInEnterEmailScreen",
                mapOf(
                    R.id.action_signInEnterEmailScreen_to_signInEnterPasswordScreen to R.id.signInEnterPasswordScreen,
                    R.id.action_signInEnterEmailScreen_to_signUpEnterPasswordScreen to R.id.signUpEnterPasswordScreen
                )
            ),
            FlowScreen(
                R.id.signUpEnterPasswordScreen,
                "$LOGIN.SignUpEnterPasswordScreen",
                mapOf(R.id.action_signUpEnterPasswordScreen_to_signInChooserScreen to R.id.signInEnterEmailScreen)
            ),
            FlowScreen(
                R.id.signInEnterPasswordScreen,
                "$LOGIN.SignInEnterPasswordScreen",
                mapOf(
                    R.id.action_signInEnterPasswordScreen_to_loginRequireTwoFactorCode to R.id.loginRequireTwoFactorCode,
                    R.id.action_signInEnterPasswordScreen_to_resetPasswordScreen to R.id.resetPasswordScreen
                )
            ),
            FlowScreen(
                R.id.loginRequireTwoFactorCode,
                "com.server.auditor.ssh.client.navigation.totp.LoginRequireTwoFactorCode"
            ),
            FlowScreen(R.id.resetPasswordScreen, "$LOGIN.ResetPasswordScreen")
        )

        /**
         * Keys are intent actions. For "redesignedWelcomeFlowAction" the list is WelcomeScreen
         * followed by the seven screens of LOGIN_SCREENS, eight in all, and its one action leads
         * to signUpChooserScreen. "loginFlowAction" and "registrationFlowAction" get the same
         * seven-screen list, so both begin with signUpChooserScreen and differ only in the action
         * string.
         */
        val FLOW_SCREENS = mapOf(
            "redesignedWelcomeFlowAction" to listOf(
                FlowScreen(
                    R.id.welcomeScreen,
                    "com.server.auditor.ssh.client.onboarding.WelcomeScreen",
                    mapOf(R.id.action_welcomeScreen_to_signUpChooserScreen to R.id.signUpChooserScreen)
                )
            ) + LOGIN_SCREENS,
            "loginFlowAction" to LOGIN_SCREENS,
            "registrationFlowAction" to LOGIN_SCREENS
        )
    }
}
