package com.server.auditor.ssh.client.fragments.loginregistration;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * The arguments the steps of the sign-in and sign-up flow hand on, under the keys their Args classes
 * read. Every step gets the request the flow answers and its two flags; the password steps and the
 * reset step also get how the user signs in.
 */
public final class LoginFlowArguments {

    /** The request code the flow answers (LoginActivityArgs writes the same keys). */
    public static final String REQUEST_CODE = "requestCode";
    public static final String IS_BACK_ALLOWED = "isBackAllowed";
    public static final String IS_PRO_TRIAL = "isProTrial";

    /** SignUpEnterPasswordArgs. */
    public static final String ACTION_TYPE = "actionType";
    public static final String AUTHENTICATION_MODEL = "authenticationModel";
    public static final String IS_NEW_ACCOUNT = "isNewAccount";
    public static final String IS_PASSWORD_REQUIRED = "isPasswordRequired";

    /** SignInEnterPasswordArgs and ResetPasswordScreenArgs. */
    public static final String AUTH_MODE = "authMode";
    public static final String PASSWORD_REQUIRED = "passwordRequired";
    public static final String SSO_ALLOWED = "ssoAllowed";

    private LoginFlowArguments() {
    }

    static Bundle flow(int requestCode, boolean isBackAllowed, boolean isProTrial) {
        Bundle arguments = new Bundle();
        arguments.putInt(REQUEST_CODE, requestCode);
        arguments.putBoolean(IS_BACK_ALLOWED, isBackAllowed);
        arguments.putBoolean(IS_PRO_TRIAL, isProTrial);
        return arguments;
    }

    static Bundle signUpPassword(int actionType, AuthenticationModel authenticationModel, boolean isNewAccount,
                                 boolean isPasswordRequired) {
        Bundle arguments = new Bundle();
        arguments.putInt(ACTION_TYPE, actionType);
        arguments.putParcelable(AUTHENTICATION_MODEL, authenticationModel);
        arguments.putBoolean(IS_NEW_ACCOUNT, isNewAccount);
        arguments.putBoolean(IS_PASSWORD_REQUIRED, isPasswordRequired);
        return arguments;
    }

    static Bundle signInPassword(int authMode, AuthenticationModel authenticationModel, boolean passwordRequired,
                                 boolean ssoAllowed) {
        Bundle arguments = new Bundle();
        arguments.putInt(AUTH_MODE, authMode);
        arguments.putParcelable(AUTHENTICATION_MODEL, authenticationModel);
        arguments.putBoolean(PASSWORD_REQUIRED, passwordRequired);
        arguments.putBoolean(SSO_ALLOWED, ssoAllowed);
        return arguments;
    }

    /**
     * The action with these arguments.
     */
    static NavDirections direction(int actionId, Bundle arguments) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return actionId;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                return arguments;
            }
        };
    }
}
