package checks;

import android.content.Context;

import androidx.biometric.BiometricManager;

/**
 * Tells whether the device can authenticate the user with a strong biometric right now.
 */
public class BiometricChecker {

    private final Context context;

    public BiometricChecker(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
