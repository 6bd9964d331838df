/*
 * Builds the two navigation actions that leave the sign-in e-mail step. Each one pairs a generated
 * action id with a bundle from LoginFlowArguments, and both take the same four values and pass
 * them on in the order received.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Ways on from the e-mail step of sign-in: a known e-mail goes to its password, a new one to sign-up.
 */
public final class SignInEnterEmailScreenDirections {

    private SignInEnterEmailScreenDirections() {
    }

    /**
     * The four values reach LoginFlowArguments.signInPassword unchanged and in this order, so the
     * password screen reads them under the sign-in keys.
     */
    public static NavDirections actionSignInEnterEmailScreenToSignInEnterPasswordScreen(
            int authType, AuthenticationModel authenticationModel, boolean isAutoSignIn, boolean isFirstLaunch) {
        return LoginFlowArguments.direction(R.id.action_signInEnterEmailScreen_to_signInEnterPasswordScreen,
                LoginFlowArguments.signInPassword(authType, authenticationModel, isAutoSignIn, isFirstLaunch));
    }

    public static NavDirections actionSignInEnterEmailScreenToSignUpEnterPasswordScreen(
            int authType, AuthenticationModel authenticationModel, boolean isAutoSignIn, boolean isFirstLaunch) {
        return LoginFlowArguments.direction(R.id.action_signInEnterEmailScreen_to_signUpEnterPasswordScreen,
                LoginFlowArguments.signUpPassword(authType, authenticationModel, isAutoSignIn, isFirstLaunch));
    }
}
