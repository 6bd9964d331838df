package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginFlowArguments;

/**
 * Arguments of the sign-up chooser, under the keys LoginActivityArgs writes: the request the flow answers, whether the user may leave without signing up, and the flow's second flag.
 */
public final class SignUpChooserArgs implements NavArgs {
    private final int requestId;
    private final boolean sso;
    private final boolean hasSameCloudAccount;

    private SignUpChooserArgs(int requestId, boolean sso, boolean hasSameCloudAccount) {
        this.requestId = requestId;
        this.sso = sso;
        this.hasSameCloudAccount = hasSameCloudAccount;
    }

    /**
     * Throws IllegalArgumentException when the request code is missing; a missing flag is false.
     */
    public static SignUpChooserArgs fromBundle(Bundle bundle) {
        if (!bundle.containsKey(LoginFlowArguments.REQUEST_CODE)) {
            throw new IllegalArgumentException("Required argument \"" + LoginFlowArguments.REQUEST_CODE + "\" is missing and does not have an android:defaultValue");
        }
        return new SignUpChooserArgs(bundle.getInt(LoginFlowArguments.REQUEST_CODE),
                bundle.getBoolean(LoginFlowArguments.IS_BACK_ALLOWED),
                bundle.getBoolean(LoginFlowArguments.IS_PRO_TRIAL));
    }

    public int getRequestId() {
        return requestId;
    }

    public boolean getSso() {
        return sso;
    }

    public boolean getHasSameCloudAccount() {
        return hasSameCloudAccount;
    }
}
