/*
 * Builds the navigation from the two-factor step of signing in again to email verification,
 * carrying the authentication model and the encoded password.
 */
package com.server.auditor.ssh.client.navigation.totp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Ways on from the two-factor code step of signing in again.
 */
public final class MasterPasswordRequireTwoFactorCodeDirections {

    /**
     * Holds only the static factory, so no instance is ever made.
     */
    private MasterPasswordRequireTwoFactorCodeDirections() {
    }

    public static NavDirections actionToEmailVerification(AuthenticationModel authenticationModel, String encodedPassword) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_masterPasswordRequireTwoFactorCode_to_emailVerification;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // Each call builds a new Bundle. The keys must match the argument names that the
                // target destination reads.
                Bundle arguments = new Bundle();
                arguments.putParcelable("authenticationModel", authenticationModel);
                arguments.putString("encodedPassword", encodedPassword);
                return arguments;
            }
        };
    }
}
