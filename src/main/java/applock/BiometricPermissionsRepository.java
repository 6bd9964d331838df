/*
 * Reports whether the app holds the fingerprint permission or, on SDK 28 and later, the biometric
 * permission, checked against the application context.
 */
package applock;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.app.TermiusApplication;

public final class BiometricPermissionsRepository {

    private final int sdkVersion;

    public BiometricPermissionsRepository(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    private boolean hasBiometricPermission()
    {
        // Below 28 the biometric permission counts as not granted, and the system is not asked.
        if (sdkVersion < 28) {
            return false;
        } else {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held.
            return ContextCompat.checkSelfPermission(TermiusApplication.getAppContext(), "android.permission.USE_BIOMETRIC") == 0;
        }
    }

    private boolean hasFingerprintPermission()
    {
        return ContextCompat.checkSelfPermission(TermiusApplication.getAppContext(), "android.permission.USE_FINGERPRINT") == 0;
    }

    public final boolean hasBiometricPermissions()
    {
        // The non-short-circuit OR runs both checks, and either grant is enough.
        return hasFingerprintPermission() | hasBiometricPermission();
    }
}
