/*
 * Builds the two actions out of the sign-up e-mail step. Both hand the mode, the authentication
 * model and the two flags to LoginFlowArguments unchanged and in that order.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Ways on from the e-mail step of sign-up: a known e-mail signs in, a new one sets its password.
 */
public final class SignUpEnterEmailScreenDirections {

    private SignUpEnterEmailScreenDirections() {
    }

    /**
     * Uses the same sign-in password arguments as the sign-in e-mail step, so the password screen
     * reads them the same way whichever step led there.
     */
    public static NavDirections actionSignUpEnterEmailScreenToSignInEnterPasswordScreen(
            int mode, AuthenticationModel authenticationModel, boolean isFirstFlag, boolean isSecondFlag) {
        return LoginFlowArguments.direction(R.id.action_signUpEnterEmailScreen_to_signInEnterPasswordScreen,
                LoginFlowArguments.signInPassword(mode, authenticationModel, isFirstFlag, isSecondFlag));
    }

    public static NavDirections actionSignUpEnterEmailScreenToSignUpEnterPasswordScreen(
            int mode, AuthenticationModel authenticationModel, boolean isFirstFlag, boolean isSecondFlag) {
        return LoginFlowArguments.direction(R.id.action_signUpEnterEmailScreen_to_signUpEnterPasswordScreen,
                LoginFlowArguments.signUpPassword(mode, authenticationModel, isFirstFlag, isSecondFlag));
    }
}
