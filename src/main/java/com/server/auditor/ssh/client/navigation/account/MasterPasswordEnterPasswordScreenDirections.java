/*
 * Each static factory returns an anonymous NavDirections that pairs a navigation-graph action id
 * with a Bundle of the given values under fixed keys. The keys are the contract with the
 * destination's arguments: a key renamed here is no longer found under its old name. The class
 * only holds these factories and can't be instantiated.
 */
package com.server.auditor.ssh.client.navigation.account;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

/**
 * Ways on from the password step that signs in again after the session ended.
 */
public final class MasterPasswordEnterPasswordScreenDirections {

    private MasterPasswordEnterPasswordScreenDirections() {
    }

    /**
     * To the two-factor code step, with the arguments MasterPasswordRequireTwoFactorCodeArgs reads.
     */
    public static NavDirections actionMasterPasswordEnterPasswordScreenToRequireTwoFactorCode(EmailAuthentication emailAuthentication, String encodedPasswordHex) {
        // getArguments builds a new Bundle from the captured parameters on each call, so callers
        // never share a bundle.
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_masterPasswordEnterPasswordScreen_to_masterPasswordRequireTwoFactorCode;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                // The keys differ by destination: the two-factor step gets "encodedPasswordHex",
                // the e-mail verification step gets "encodedPassword".
                arguments.putParcelable("emailAuthentication", emailAuthentication);
                arguments.putString("encodedPasswordHex", encodedPasswordHex);
                return arguments;
            }
        };
    }

    /**
     * To the forgotten-password step for this account.
     */
    public static NavDirections actionMasterPasswordEnterPasswordScreenToMasterPasswordScreen(EmailAuthentication authenticationModel) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_masterPasswordEnterPasswordScreen_to_resetPasswordScreen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("authenticationModel", authenticationModel);
                return arguments;
            }
        };
    }

    /**
     * To the e-mail verification step, which takes an AuthenticationModel, stored under
     * "authenticationModel", together with the encoded password.
     */
    public static NavDirections actionMasterPasswordEnterPasswordScreenToVerificationByEmailScreen(AuthenticationModel authenticationModel, String encodedPassword) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_masterPasswordEnterPasswordScreen_to_emailVerification;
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
