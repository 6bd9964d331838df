package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.URI;

public abstract class NetworkUtils {
    /**
     * Reads the version name of this app from the PackageManager
     *
     * @param context need Context to read packageManager
     * @return version name, or an empty string if the package is not found
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may itself be null, so the "" default covers only a missing package.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }

    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String buildUserHostPort(String host, String aUser, Integer aPort) {
        String ssh = host;
        // Non-default ports are only shown together with a user; with no user the bare host is
        // returned.
        if (aPort != null && (aPort != 22) && aPort != 0) {
            if (!TextUtils.isEmpty(aUser)) ssh = String.format("%s@%s:%d", aUser, host, aPort);
        } else {
            if (!TextUtils.isEmpty(aUser)) ssh = String.format("%s@%s", aUser, host);
        }
        return ssh;
    }

    public static String buildUserHostPortFromUri(URI uri) {
        // URI.getPort gives -1 when absent, which is passed on as no port.
        return buildUserHostPort(uri.getHost(), uri.getUserInfo(), uri.getPort() == -1 ? null : uri.getPort());
    }

    public static String maskPassword(String password) {
        if (password == null) return null;
        // Each character of the password is replaced by one bullet.
        return password.replaceAll(".", "\u2022");
    }

    public static String nullToEmpty(String input) {
        return input == null ? "" : input;
    }
}
