package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginFlowArguments;

/**
 * Arguments of the e-mail step of sign-in: the request the flow answers and its two flags, as the chooser hands them on.
 */
public final class SignInEnterEmailScreenArgs implements NavArgs {
    private final int authType;
    private final boolean isFirstLaunch;
    private final boolean isAutoSignIn;

    private SignInEnterEmailScreenArgs(int authType, boolean isFirstLaunch, boolean isAutoSignIn) {
        this.authType = authType;
        this.isFirstLaunch = isFirstLaunch;
        this.isAutoSignIn = isAutoSignIn;
    }

    /**
     * Throws IllegalArgumentException when the request code is missing; a missing flag is false.
     */
    public static SignInEnterEmailScreenArgs fromBundle(Bundle bundle) {
        if (!bundle.containsKey(LoginFlowArguments.REQUEST_CODE)) {
            throw new IllegalArgumentException("Required argument \"" + LoginFlowArguments.REQUEST_CODE + "\" is missing and does not have an android:defaultValue");
        }
        return new SignInEnterEmailScreenArgs(bundle.getInt(LoginFlowArguments.REQUEST_CODE),
                bundle.getBoolean(LoginFlowArguments.IS_BACK_ALLOWED),
                bundle.getBoolean(LoginFlowArguments.IS_PRO_TRIAL));
    }

    public int getAuthType() {
        return authType;
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public boolean isAutoSignIn() {
        return isAutoSignIn;
    }
}
