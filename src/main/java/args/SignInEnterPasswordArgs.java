/*
 * Carries the sign-in mode, the account and two server flags between the navigation bundle and the
 * sign-in password step. fromBundle checks each argument in turn and throws at the first that is
 * absent, or null for the account. toBundle writes all four under the same names, so the two
 * round-trip.
 */
package args;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Arguments of the sign-in password step: how the sign-in was started, the account and what
 * the server allows for it.
 */
public final class SignInEnterPasswordArgs implements NavArgs {
    /**
     * Kept as the raw number it was passed; this class gives its values no meaning.
     */
    private final int authMode;
    private final AuthenticationModel authenticationModel;
    private final boolean passwordRequired;
    private final boolean ssoAllowed;

    public SignInEnterPasswordArgs(int authMode, AuthenticationModel authenticationModel, boolean passwordRequired, boolean ssoAllowed) {
        this.authMode = authMode;
        this.authenticationModel = authenticationModel;
        this.passwordRequired = passwordRequired;
        this.ssoAllowed = ssoAllowed;
    }

    /**
     * Throws IllegalArgumentException when the bundle lacks one of the arguments.
     */
    public static SignInEnterPasswordArgs fromBundle(Bundle bundle) {
        // Sets the class loader so the bundle can rebuild the parcelable of this app's class.
        bundle.setClassLoader(SignInEnterPasswordArgs.class.getClassLoader());
        // getInt gives 0 for a missing key, so presence is checked first and a missing mode cannot
        // pass as 0.
        if (!bundle.containsKey("authMode")) {
            throw new IllegalArgumentException("Required argument \"authMode\" is missing and does not have an android:defaultValue");
        }
        int authMode = bundle.getInt("authMode");
        if (!bundle.containsKey("authenticationModel")) {
            throw new IllegalArgumentException("Required argument \"authenticationModel\" is missing and does not have an android:defaultValue");
        }
        // Only the account can be null; the primitives are checked just for presence.
        AuthenticationModel authenticationModel = bundle.getParcelable("authenticationModel");
        if (authenticationModel == null) {
            throw new IllegalArgumentException("Argument \"authenticationModel\" is marked as non-null but was passed a null value.");
        }
        // getBoolean gives false for a missing key, so without this check an absent flag would
        // read as false.
        if (!bundle.containsKey("passwordRequired")) {
            throw new IllegalArgumentException("Required argument \"passwordRequired\" is missing and does not have an android:defaultValue");
        }
        boolean passwordRequired = bundle.getBoolean("passwordRequired");
        // Same check for the second flag, which would otherwise read as false when absent.
        if (!bundle.containsKey("ssoAllowed")) {
            throw new IllegalArgumentException("Required argument \"ssoAllowed\" is missing and does not have an android:defaultValue");
        }
        boolean ssoAllowed = bundle.getBoolean("ssoAllowed");
        return new SignInEnterPasswordArgs(authMode, authenticationModel, passwordRequired, ssoAllowed);
    }

    public int getAuthMode() {
        return authMode;
    }

    public AuthenticationModel getAuthenticationModel() {
        return authenticationModel;
    }

    public boolean getPasswordRequired() {
        return passwordRequired;
    }

    public boolean getSsoAllowed() {
        return ssoAllowed;
    }

    /**
     * Writes all four arguments under the names fromBundle reads.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("authMode", authMode);
        bundle.putParcelable("authenticationModel", authenticationModel);
        bundle.putBoolean("passwordRequired", passwordRequired);
        bundle.putBoolean("ssoAllowed", ssoAllowed);
        return bundle;
    }
}
