/*
 * Carries the account between the navigation bundle and the re-sign-in password step. fromBundle
 * rejects a bundle whose key is absent or null, and toBundle writes the same key back, so the two
 * round-trip.
 */
package args;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Arguments of the password step that signs in again after the session ended: the account.
 */
public final class MasterPasswordEnterPasswordScreenArgs implements NavArgs {
    private final AuthenticationModel authenticationModel;

    public MasterPasswordEnterPasswordScreenArgs(AuthenticationModel authenticationModel) {
        this.authenticationModel = authenticationModel;
    }

    /**
     * Throws IllegalArgumentException when the bundle lacks one of the arguments.
     */
    public static MasterPasswordEnterPasswordScreenArgs fromBundle(Bundle bundle) {
        // Sets the class loader so the bundle can rebuild the parcelable of this app's class.
        bundle.setClassLoader(MasterPasswordEnterPasswordScreenArgs.class.getClassLoader());
        // The key is checked first so that an absent argument and one passed as null fail with
        // different messages.
        if (!bundle.containsKey("authenticationModel")) {
            throw new IllegalArgumentException("Required argument \"authenticationModel\" is missing and does not have an android:defaultValue");
        }
        // A key present with a null value reaches the second check.
        AuthenticationModel authenticationModel = bundle.getParcelable("authenticationModel");
        if (authenticationModel == null) {
            throw new IllegalArgumentException("Argument \"authenticationModel\" is marked as non-null but was passed a null value.");
        }
        return new MasterPasswordEnterPasswordScreenArgs(authenticationModel);
    }

    public AuthenticationModel getAuthenticationModel() {
        return authenticationModel;
    }

    /**
     * Written under the name fromBundle reads.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("authenticationModel", authenticationModel);
        return bundle;
    }
}
