/*
 * Builds the navigation from the sign-in two-factor step to the email authentication screen,
 * carrying the authentication model and the encoded password.
 */
package com.server.auditor.ssh.client.navigation.totp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Ways on from the two-factor code step of a sign-in.
 */
public final class LoginRequireTwoFactorCodeDirections {

    /**
     * Holds only the static factory, so no instance is ever made.
     */
    private LoginRequireTwoFactorCodeDirections() {
    }

    public static NavDirections actionLoginRequireTwoFactorCodeToAuthenticationByEmailScreen(AuthenticationModel authenticationModel, String encodedPassword) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_loginRequireTwoFactorCode_to_authenticationByEmailScreen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // A new Bundle is built on every call. The keys must match the argument names that
                // the target destination declares.
                Bundle arguments = new Bundle();
                arguments.putParcelable("authenticationModel", authenticationModel);
                arguments.putString("encodedPassword", encodedPassword);
                return arguments;
            }
        };
    }
}
