package security;

import android.app.Activity;
import android.view.WindowManager;

import app.util.SecurityFlags;

/**
 * Keeps the window's content out of screenshots and the recent apps preview while the app lock is on.
 */
public final class ScreenSecurity {

    private ScreenSecurity() {
    }

    public static void apply(Activity activity) {
        if (SecurityFlags.checks.isSecurityEnabled()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
