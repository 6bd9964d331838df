/*
 * Builds the navigation actions that leave the e-mail step. Each static method returns a
 * NavDirections whose action id picks the route and whose getArguments makes a new bundle on every
 * call. The logout route carries no arguments, and the password route carries the given
 * authentication model under "authenticationModel".
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Ways on from the e-mail step that signs in again after the session ended.
 */
public final class MasterPasswordEnterEmailScreenDirections {

    /**
     * The class only holds static factories, so the private constructor keeps it from being
     * instantiated.
     */
    private MasterPasswordEnterEmailScreenDirections() {
    }

    public static NavDirections actionMasterPasswordEnterEmailScreenToAccountLogoutFlow() {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_masterPasswordEnterEmailScreen_to_accountLogoutFlow;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // The logout route takes no arguments, so the bundle stays empty.
                Bundle arguments = new Bundle();
                return arguments;
            }
        };
    }

    /**
     * To the password step, with the arguments MasterPasswordEnterPasswordScreenArgs reads.
     */
    public static NavDirections actionMasterPasswordEnterEmailScreenToMasterPasswordEnterPasswordScreen(AuthenticationModel authenticationModel) {
        // The anonymous object captures the model passed in and reads it only when getArguments is
        // called.
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_masterPasswordEnterEmailScreen_to_masterPasswordEnterPasswordScreen;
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
}
