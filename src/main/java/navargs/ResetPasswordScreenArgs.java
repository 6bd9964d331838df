/*
 * Packs the reset-password screen's four values into a Bundle under the LoginFlowArguments keys
 * and rebuilds them from one. Callers create the object through Builder, which passes its fields
 * straight to the private constructor. toBundle and fromBundle share the same keys, so they
 * round-trip.
 */
package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginFlowArguments;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

/**
 * Arguments of the forgotten-password screen, as the password step hands them on: the flow's mode, how the
 * user signs in (its e-mail fills the form) and the two flags the screen passes back.
 */
public final class ResetPasswordScreenArgs implements NavArgs {
    private final int authMode;
    private final AuthenticationModel authenticationModel;
    private final boolean passwordRequired;
    private final boolean ssoAllowed;

    private ResetPasswordScreenArgs(int authMode, AuthenticationModel authenticationModel, boolean passwordRequired,
                                    boolean ssoAllowed) {
        this.authMode = authMode;
        this.authenticationModel = authenticationModel;
        this.passwordRequired = passwordRequired;
        this.ssoAllowed = ssoAllowed;
    }

    /**
     * Throws IllegalArgumentException when the authentication model is missing.
     */
    public static ResetPasswordScreenArgs fromBundle(Bundle bundle) {
        // Setting the class loader lets getParcelable resolve the app's AuthenticationModel class
        // when unparceling.
        bundle.setClassLoader(ResetPasswordScreenArgs.class.getClassLoader());
        // Only the authentication model is required; a missing or null value throws.
        AuthenticationModel authenticationModel = bundle.getParcelable(LoginFlowArguments.AUTHENTICATION_MODEL);
        if (authenticationModel == null) {
            throw new IllegalArgumentException("Required argument \"" + LoginFlowArguments.AUTHENTICATION_MODEL + "\" is missing and does not have an android:defaultValue");
        }
        // The other three keys are not checked. A missing AUTH_MODE reads as 0 and a missing flag
        // as false, so a bundle holding only the model yields mode 0 with both flags false.
        return new ResetPasswordScreenArgs(bundle.getInt(LoginFlowArguments.AUTH_MODE), authenticationModel,
                bundle.getBoolean(LoginFlowArguments.PASSWORD_REQUIRED), bundle.getBoolean(LoginFlowArguments.SSO_ALLOWED));
    }

    /**
     * Writes every field, the flags included, so fromBundle never falls back to its defaults for a
     * bundle made here.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginFlowArguments.AUTH_MODE, authMode);
        bundle.putParcelable(LoginFlowArguments.AUTHENTICATION_MODEL, authenticationModel);
        bundle.putBoolean(LoginFlowArguments.PASSWORD_REQUIRED, passwordRequired);
        bundle.putBoolean(LoginFlowArguments.SSO_ALLOWED, ssoAllowed);
        return bundle;
    }

    /**
     * Takes all four values at once and build adds no checks. A null model is therefore only
     * caught when the bundle is read back.
     */
    public static final class Builder {
        private final int authMode;
        private final AuthenticationModel authenticationModel;
        private final boolean passwordRequired;
        private final boolean ssoAllowed;

        public Builder(int authMode, AuthenticationModel authenticationModel, boolean passwordRequired, boolean ssoAllowed) {
            this.authMode = authMode;
            this.authenticationModel = authenticationModel;
            this.passwordRequired = passwordRequired;
            this.ssoAllowed = ssoAllowed;
        }

        public ResetPasswordScreenArgs build() {
            return new ResetPasswordScreenArgs(authMode, authenticationModel, passwordRequired, ssoAllowed);
        }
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
}
