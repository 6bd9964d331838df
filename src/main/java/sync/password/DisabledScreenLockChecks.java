/*
 * Static checks of whether the PIN and lock-pattern screen locks count as disabled, based on
 * values in the app's key-value storage. Each check reads a byte array under a fixed storage key,
 * with a fixed default, and compares it with the UTF-8 bytes of a hash of a marker string. A check
 * returns true unless the stored value matches that hash and also differs from the default, so a
 * missing entry always reads as disabled. isPinCodeDisabled combines the two PIN checks.
 */
package sync.password;

import android.content.Context;

import com.server.auditor.ssh.client.app.TermiusStorage;

import app.teamkey.Base64Codec;

import storage.KeyValueStorage;

import java.util.Arrays;

public abstract class DisabledScreenLockChecks {

    /**
     * When the entry is absent, get returns the default bytes, which fail the comparison with the
     * hash, so the method returns true.
     */
    private static boolean isPin6DigitDisabled() {
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        final  byte[] saltedPinCodeDefaultValue = new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        final byte[] expected = Base64Codec.getSHA256("disabled_pin_code_6_length").getBytes(kotlin.text.Charsets.UTF_8);
        final byte[] saltedPinCodeKey = keyValueStorage.get("365F6C656E6774685F70696E5F636F6465", saltedPinCodeDefaultValue);

        return !Arrays.equals(saltedPinCodeKey, expected) || Arrays.equals(saltedPinCodeKey, saltedPinCodeDefaultValue);
    }

    private static boolean isPinDisabled() {
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        final byte[] saltedPinCodeDefaultValue = new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        final byte[] expected = Base64Codec.getSHA256("disabled_pin_code").getBytes(kotlin.text.Charsets.UTF_8);
        final byte[] pinCode = keyValueStorage.get("70696E5F73637265656E5F696E74656E745F636F6465", saltedPinCodeDefaultValue);

        return !Arrays.equals(pinCode, expected) || Arrays.equals(pinCode, saltedPinCodeDefaultValue);
    }

    /**
     * Uses a SHA-1 hash of its marker, where the PIN checks use SHA-256, and a five-byte default
     * instead of four.
     */
    public static boolean isLockPatternDisabled(Context context) {
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        final byte[] saltedLockPatternDefaultValue = new byte[] {(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFD};
        final byte[] expected = Base64Codec.getSHA1("disabled_lock_pattern").getBytes(kotlin.text.Charsets.UTF_8);
        final byte[] lockPattern = keyValueStorage.get("70696E5F73637265656E5F6C6F636B5F636F6465", saltedLockPatternDefaultValue);

        return !Arrays.equals(lockPattern, expected) || Arrays.equals(lockPattern, saltedLockPatternDefaultValue);
    }

    /**
     * False only when both stored PIN values (4 and 6 digits) hold their encoded disabled markers.
     */
    public static boolean isPinCodeDisabled(Context context) {
        // Because of short-circuiting, the 6-digit value is read only when the first PIN check
        // returns false.
        return  isPinDisabled() || isPin6DigitDisabled();
    }

}
