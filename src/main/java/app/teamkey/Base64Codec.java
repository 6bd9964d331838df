package app.teamkey;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Base64 decoding, byte to char conversion without an intermediate String, and hex digests.
 */
public final class Base64Codec {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private Base64Codec() {
    }

    /**
     * Decodes with default flags; malformed input throws IllegalArgumentException.
     */
    public static byte[] decode(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }

    /**
     * Encodes on one line, without a trailing line break.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Decodes UTF-8 bytes into a new char array and wipes the intermediate buffer.
     */
    public static char[] toChars(byte[] bytes) {
        CharBuffer buffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        char[] chars = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (char) 0);
        return chars;
    }

    /**
     * Base64 (no line breaks) of the UTF-8 bytes of the chars, as ASCII bytes; the intermediate buffer is wiped.
     */
    public static byte[] encode(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        byte[] encoded = Base64.encode(bytes, Base64.NO_WRAP);
        Arrays.fill(bytes, (byte) 0);
        return encoded;
    }

    /**
     * The chars whose UTF-8 bytes the Base64 bytes hold; the intermediate buffer is wiped.
     */
    public static char[] decode(byte[] encoded) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        char[] chars = toChars(bytes);
        Arrays.fill(bytes, (byte) 0);
        return chars;
    }

    /**
     * Lowercase hex of the SHA-1 of the UTF-8 bytes of the value.
     */
    public static String getSHA1(String value) {
        return hexDigest("SHA-1", value);
    }

    /**
     * Lowercase hex of the SHA-256 of the UTF-8 bytes of the value.
     */
    public static String getSHA256(String value) {
        return hexDigest("SHA-256", value);
    }

    private static String hexDigest(String algorithm, String value) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0F];
        }
        return new String(hex);
    }
}
