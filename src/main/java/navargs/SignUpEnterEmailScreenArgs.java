package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginFlowArguments;

/**
 * Arguments of the e-mail step of sign-up: the request the flow answers and its two flags, as the chooser hands them on.
 */
public final class SignUpEnterEmailScreenArgs implements NavArgs {
    private final int mode;
    private final boolean isFirstFlag;
    private final boolean isSecondFlag;

    private SignUpEnterEmailScreenArgs(int mode, boolean isFirstFlag, boolean isSecondFlag) {
        this.mode = mode;
        this.isFirstFlag = isFirstFlag;
        this.isSecondFlag = isSecondFlag;
    }

    /**
     * Throws IllegalArgumentException when the request code is missing; a missing flag is false.
     */
    public static SignUpEnterEmailScreenArgs fromBundle(Bundle bundle) {
        if (!bundle.containsKey(LoginFlowArguments.REQUEST_CODE)) {
            throw new IllegalArgumentException("Required argument \"" + LoginFlowArguments.REQUEST_CODE + "\" is missing and does not have an android:defaultValue");
        }
        return new SignUpEnterEmailScreenArgs(bundle.getInt(LoginFlowArguments.REQUEST_CODE),
                bundle.getBoolean(LoginFlowArguments.IS_BACK_ALLOWED),
                bundle.getBoolean(LoginFlowArguments.IS_PRO_TRIAL));
    }

    public int getMode() {
        return mode;
    }

    public boolean isFirstFlag() {
        return isFirstFlag;
    }

    public boolean isSecondFlag() {
        return isSecondFlag;
    }
}
