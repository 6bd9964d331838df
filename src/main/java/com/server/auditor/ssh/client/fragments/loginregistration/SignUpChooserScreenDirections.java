/*
 * Builds the four navigation actions out of the sign-up chooser through LoginFlowArguments. The
 * two chooser targets carry only the request id and the two flags. The two password targets add a
 * single sign-on authentication and use the same argument builders as the e-mail steps.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication;

/**
 * Ways on from the sign-up chooser. The sign-in chooser is the e-mail step of sign-in.
 */
public final class SignUpChooserScreenDirections {

    private SignUpChooserScreenDirections() {
    }

    /**
     * Both chooser actions build identical arguments with LoginFlowArguments.flow and differ only
     * in action id, so the destinations read the same three values.
     */
    public static NavDirections actionSignUpChooserScreenToSignInChooserScreen(int requestId, boolean sso,
                                                                               boolean hasSameCloudAccount) {
        return LoginFlowArguments.direction(R.id.action_signUpChooserScreen_to_signInChooserScreen,
                LoginFlowArguments.flow(requestId, sso, hasSameCloudAccount));
    }

    public static NavDirections actionSignUpChooserScreenToSignUpEnterEmailScreen(int requestId, boolean sso,
                                                                                boolean hasSameCloudAccount) {
        return LoginFlowArguments.direction(R.id.action_signUpChooserScreen_to_signUpEnterEmailScreen,
                LoginFlowArguments.flow(requestId, sso, hasSameCloudAccount));
    }

    /**
     * The password actions add the single sign-on authentication to the three flow values, in the
     * same order the e-mail steps pass theirs.
     */
    public static NavDirections actionSignUpChooserScreenToSignUpEnterPasswordScreen(
            int requestId, FirebaseSingleSignOnAuthentication auth, boolean sso, boolean hasSameCloudAccount) {
        return LoginFlowArguments.direction(R.id.action_signUpChooserScreen_to_signUpEnterPasswordScreen,
                LoginFlowArguments.signUpPassword(requestId, auth, sso, hasSameCloudAccount));
    }

    public static NavDirections actionSignUpChooserScreenToSignInEnterPasswordScreen(
            int requestId, FirebaseSingleSignOnAuthentication auth, boolean sso, boolean hasSameCloudAccount) {
        return LoginFlowArguments.direction(R.id.action_signUpChooserScreen_to_signInEnterPasswordScreen,
                LoginFlowArguments.signInPassword(requestId, auth, sso, hasSameCloudAccount));
    }
}
