package navargs;

import android.os.Bundle;

/**
 * Arguments of the sign-in and sign-up screens: the request they answer, whether the user may go back
 * without signing in, and whether they were opened for a Pro trial.
 */
public final class LoginActivityArgs {

    private final int requestCode;
    private final boolean isBackAllowed;
    private final boolean isProTrial;

    private LoginActivityArgs(int requestCode, boolean isBackAllowed, boolean isProTrial) {
        this.requestCode = requestCode;
        this.isBackAllowed = isBackAllowed;
        this.isProTrial = isProTrial;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putBoolean("isBackAllowed", isBackAllowed);
        bundle.putBoolean("isProTrial", isProTrial);
        return bundle;
    }

    public static final class Builder {
        private final int requestCode;
        private final boolean isBackAllowed;
        private final boolean isProTrial;

        public Builder(int requestCode, boolean isBackAllowed, boolean isProTrial) {
            this.requestCode = requestCode;
            this.isBackAllowed = isBackAllowed;
            this.isProTrial = isProTrial;
        }

        public LoginActivityArgs build() {
            return new LoginActivityArgs(requestCode, isBackAllowed, isProTrial);
        }
    }
}
