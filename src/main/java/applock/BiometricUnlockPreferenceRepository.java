/*
 * Keeps the biometric-unlock preference as an encoded boolean string, stored as UTF-8 bytes under
 * one fixed key. Writes go through the injected storage, while reads go through the app-wide
 * storage instance.
 */
package applock;

import java.nio.charset.Charset;

import com.server.auditor.ssh.client.app.TermiusStorage;

import kotlin.text.Charsets;

import storage.KeyValueStorage;

public final class BiometricUnlockPreferenceRepository {
    private final KeyValueStorage keyValueStorage;

    /**
     * When the key is absent, the default is the encoding of false, and decode also falls back to
     * false, so a missing entry reads as disabled.
     */
    public final boolean isBiometricUnlockEnabled() {
        Charset charset;
        String encodedDefault = BooleanObfuscator.encode(false, "7573655F746F7563685F6964");
        charset = Charsets.UTF_8;
        byte[] bytes = encodedDefault.getBytes(charset);

        String storedValue = new String(TermiusStorage.getInstance().getKeyValueStorage().get("7573655F746F7563685F6964", bytes), charset);
        boolean a = BooleanObfuscator.decode(storedValue, "7573655F746F7563685F6964", false);

        return a;
    }

    /**
     * Stored as isBiometricUnlockEnabled reads it.
     */
    public final void setBiometricUnlockEnabled(boolean enabled) {
        keyValueStorage.put("7573655F746F7563685F6964",
                BooleanObfuscator.encode(enabled, "7573655F746F7563685F6964").getBytes(Charsets.UTF_8));
    }

    public BiometricUnlockPreferenceRepository(KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
    }
}
