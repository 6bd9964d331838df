package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import org.jetbrains.annotations.NotNull;

/**
 * Generate Google Play Store Links.
 */
public abstract class PlayStoreLinks {
    /**
     * Link in market protocol
     *
     * @return a deeplink to app opened in app store
     */
    public static String getPlayStoreUrl(@NotNull Context context) {
        // Left empty if the package lookup fails, which gives a link ending in "id=".
        String packageName = "";
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "market://details?id=" + packageName;
    }
}
