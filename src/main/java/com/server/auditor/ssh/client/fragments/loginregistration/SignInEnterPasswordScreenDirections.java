/*
 * Builds the navigation actions out of the sign-in password step as anonymous NavDirections, one
 * per destination. Each getArguments call fills a new Bundle from the captured parameters. The
 * string keys are the names the destination screens read, so the keys here and on the reading side
 * must match.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

/**
 * Ways on from the sign-in password step.
 */
public final class SignInEnterPasswordScreenDirections {

    private SignInEnterPasswordScreenDirections() {
    }

    /**
     * To the two-factor code step, with the arguments LoginRequireTwoFactorCodeArgs reads.
     */
    public static NavDirections toRequireTwoFactorCode(EmailAuthentication emailAuthentication, String encodedPasswordHex) {
        // The anonymous class captures both parameters, so the bundle holds the references given
        // when the action was built, not when it is navigated.
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_signInEnterPasswordScreen_to_loginRequireTwoFactorCode;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("emailAuthentication", emailAuthentication);
                // The password goes under "encodedPasswordHex" here and under "encodedPassword" in
                // toEmailVerification, so the two destinations read it by different keys.
                arguments.putString("encodedPasswordHex", encodedPasswordHex);
                return arguments;
            }
        };
    }

    public static NavDirections toLogoutConfirmation() {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_signInEnterPasswordScreen_to_logoutConfirmation;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // The logout confirmation takes no arguments, so it returns an empty bundle rather
                // than null, as the @NonNull contract asks.
                Bundle arguments = new Bundle();
                return arguments;
            }
        };
    }

    public static NavDirections toResetPassword(int authMode, AuthenticationModel authenticationModel, boolean passwordRequired, boolean ssoAllowed) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_signInEnterPasswordScreen_to_resetPasswordScreen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // Each parameter gets one entry, keyed by its own name and typed to match: an int,
                // a Parcelable model and two booleans.
                Bundle arguments = new Bundle();
                arguments.putInt("authMode", authMode);
                arguments.putParcelable("authenticationModel", authenticationModel);
                arguments.putBoolean("passwordRequired", passwordRequired);
                arguments.putBoolean("ssoAllowed", ssoAllowed);
                return arguments;
            }
        };
    }

    public static NavDirections toEmailVerification(AuthenticationModel authenticationModel, String encodedPassword) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_signInEnterPasswordScreen_to_emailVerification;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("authenticationModel", authenticationModel);
                arguments.putString("encodedPassword", encodedPassword);
                return arguments;
            }
        };
    }
}
