package applock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stores a boolean flag as a SHA-256 digest bound to the key it is stored under, so that a value copied from
 * another key, or edited by hand, reads as neither true nor false.
 */
public final class BooleanObfuscator {

    private BooleanObfuscator() {
    }

    public static String encode(boolean value, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((key + '=' + value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the default when the stored text is the encoding of neither value under this key.
     */
    public static boolean decode(String stored, String key, boolean defaultValue) {
        if (encode(true, key).equals(stored)) {
            return true;
        }
        if (encode(false, key).equals(stored)) {
            return false;
        }
        return defaultValue;
    }
}
