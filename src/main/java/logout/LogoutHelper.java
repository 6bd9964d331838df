package logout;

import android.app.Activity;

import com.server.auditor.ssh.client.app.TermiusStorage;

import analytics.Analytics;

/**
 * Signs the account out on this device.
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    public static void logout(Activity activity, boolean keepBiometricKeys) {
        TermiusStorage.getInstance().clearAccount();
        Analytics.getInstance().reportLogout(keepBiometricKeys);
    }

    /**
     * Used when the server has ended the account's session, for example after a password change on
     * another device.
     */
    public static void forceLogout(Activity activity) {
        logout(activity, false);
    }
}
