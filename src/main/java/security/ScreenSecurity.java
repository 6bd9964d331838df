package security;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import app.util.SecurityFlags;

/**
 * Keeps the window's content out of screenshots and the recent apps preview while the app lock is on.
 */
public final class ScreenSecurity {

    private ScreenSecurity() {
    }

    public static void apply(Activity activity) {
        apply(activity.getWindow());
    }

    public static void apply(Window window) {
        if (SecurityFlags.checks.isSecurityEnabled()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
