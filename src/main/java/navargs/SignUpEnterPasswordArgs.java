/*
 * Carries four sign-up values through a Bundle: an action type, an AuthenticationModel, and flags
 * for a new account and a required password. fromBundle demands every key, booleans included, and
 * rejects a null model. toBundle writes all four keys, so a bundle it makes parses back whenever
 * the model is non-null. The constructor is public, so callers may also create the object
 * directly.
 */
package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Arguments of the sign-up password step: how the sign-up was started and the account's e-mail.
 */
public final class SignUpEnterPasswordArgs implements NavArgs {
    private final int actionType;
    private final AuthenticationModel authenticationModel;
    private final boolean isNewAccount;
    private final boolean isPasswordRequired;

    /**
     * Performs no checks; a null model passes here and fails only in fromBundle.
     */
    public SignUpEnterPasswordArgs(int actionType, AuthenticationModel authenticationModel, boolean isNewAccount, boolean isPasswordRequired) {
        this.actionType = actionType;
        this.authenticationModel = authenticationModel;
        this.isNewAccount = isNewAccount;
        this.isPasswordRequired = isPasswordRequired;
    }

    /**
     * Throws IllegalArgumentException when the bundle lacks one of the arguments.
     */
    public static SignUpEnterPasswordArgs fromBundle(Bundle bundle) {
        // Setting the class loader lets getParcelable find AuthenticationModel when the bundle is
        // unparceled.
        bundle.setClassLoader(SignUpEnterPasswordArgs.class.getClassLoader());
        // Keys are checked in field order, so an empty bundle reports actionType.
        if (!bundle.containsKey("actionType")) {
            throw new IllegalArgumentException("Required argument \"actionType\" is missing and does not have an android:defaultValue");
        }
        int actionType = bundle.getInt("actionType");
        // A key that is present but holds null gets its own message, separate from a missing key.
        if (!bundle.containsKey("authenticationModel")) {
            throw new IllegalArgumentException("Required argument \"authenticationModel\" is missing and does not have an android:defaultValue");
        }
        AuthenticationModel authenticationModel = bundle.getParcelable("authenticationModel");
        if (authenticationModel == null) {
            throw new IllegalArgumentException("Argument \"authenticationModel\" is marked as non-null but was passed a null value.");
        }
        // getBoolean would default an absent flag to false, but here an absent flag is an error,
        // so callers must always put both flags.
        if (!bundle.containsKey("isNewAccount")) {
            throw new IllegalArgumentException("Required argument \"isNewAccount\" is missing and does not have an android:defaultValue");
        }
        boolean isNewAccount = bundle.getBoolean("isNewAccount");
        if (!bundle.containsKey("isPasswordRequired")) {
            throw new IllegalArgumentException("Required argument \"isPasswordRequired\" is missing and does not have an android:defaultValue");
        }
        boolean isPasswordRequired = bundle.getBoolean("isPasswordRequired");
        return new SignUpEnterPasswordArgs(actionType, authenticationModel, isNewAccount, isPasswordRequired);
    }

    public int getActionType() {
        return actionType;
    }

    public AuthenticationModel getAuthenticationModel() {
        return authenticationModel;
    }

    public boolean isNewAccount() {
        return isNewAccount;
    }

    public boolean isPasswordRequired() {
        return isPasswordRequired;
    }

    /**
     * These keys must stay equal to those fromBundle checks, or every read of this bundle throws.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("actionType", actionType);
        bundle.putParcelable("authenticationModel", authenticationModel);
        bundle.putBoolean("isNewAccount", isNewAccount);
        bundle.putBoolean("isPasswordRequired", isPasswordRequired);
        return bundle;
    }
}
