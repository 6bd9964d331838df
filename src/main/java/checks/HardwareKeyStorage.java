package checks;

import android.content.SharedPreferences;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

/**
 * Tells whether the device keeps keys in the Android keystore and makes EC keys there, which
 * biometric keys need. The app writes the answer at start for the keychain to read.
 */
public final class HardwareKeyStorage {

    public static final String PREFERENCE = "is_hardware_key_storage_available";

    private HardwareKeyStorage() {
    }

    public static boolean isAvailable() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            return true;
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
    }

    public static void writeAvailability(SharedPreferences preferences) {
        preferences.edit().putBoolean(PREFERENCE, isAvailable()).apply();
    }
}
