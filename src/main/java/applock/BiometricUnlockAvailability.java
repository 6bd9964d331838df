/*
 * Decides on biometric unlock from three checks: granted permissions, BiometricManager reporting
 * success from canAuthenticate, and the stored user preference. Supported needs the first two;
 * available also needs the preference to be on.
 */
package applock;

import androidx.biometric.BiometricManager;

public final class BiometricUnlockAvailability {
    private final BiometricPermissionsRepository biometricPermissionsRepository;
    private final BiometricUnlockPreferenceRepository biometricUnlockPreferenceRepository;
    private final BiometricManager biometricManager;

    /**
     * True only when supported and enabled. Support is evaluated first, so the permission and
     * hardware checks run even when the preference is off.
     */
    public final boolean isBiometricUnlockAvailable() {
        boolean z;
        boolean z2;
        boolean z3;
        z = isBiometricUnlockSupported();
        if (biometricUnlockPreferenceRepository.isBiometricUnlockEnabled()) {
            z2 = true;
        } else {
            z2 = false;
        }
        if (z && z2) {
            z3 = true;
        } else {
            z3 = false;
        }
        return z3;
    }

    /**
     * The permissions and the device allow biometric unlock, whether or not it is turned on.
     */
    public final boolean isBiometricUnlockSupported() {
        // Permissions are checked first and short-circuit the manager call; canAuthenticate
        // returning 0 is BIOMETRIC_SUCCESS.
        return biometricPermissionsRepository.hasBiometricPermissions() &&
                biometricManager.canAuthenticate(255) == 0;
    }

    public BiometricUnlockAvailability(BiometricPermissionsRepository biometricPermissionsRepository,
                                       BiometricUnlockPreferenceRepository biometricUnlockPreferenceRepository, BiometricManager biometricManager) {
        this.biometricPermissionsRepository = biometricPermissionsRepository;
        this.biometricUnlockPreferenceRepository = biometricUnlockPreferenceRepository;
        this.biometricManager = biometricManager;
    }
}
