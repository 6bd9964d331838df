/*
 * Builds the single action out of the sign-up password step as an anonymous NavDirections whose
 * bundle is made anew on each getArguments call.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Ways on from the sign-up password step.
 */
public final class SignUpEnterPasswordScreenDirections {

    private SignUpEnterPasswordScreenDirections() {
    }

    /**
     * The e-mail has an account already: on to signing in.
     */
    public static NavDirections actionSignUpEnterPasswordScreenToSignInChooserScreen(int actionType, boolean isNewAccount, boolean isPasswordRequired) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_signUpEnterPasswordScreen_to_signInChooserScreen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // Three entries, an int and two booleans, keyed by the parameter names, which the
                // sign-in chooser has to read under the same keys.
                Bundle arguments = new Bundle();
                arguments.putInt("actionType", actionType);
                arguments.putBoolean("isNewAccount", isNewAccount);
                arguments.putBoolean("isPasswordRequired", isPasswordRequired);
                return arguments;
            }
        };
    }
}
