package app.teamkey;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;
import logging.ExceptionLogger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Derives AES keys from a Base64-wrapped password and a Base64-encoded salt using PBKDF2.
 */
public final class KeyDerivation {

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Uses the same derivation as deriveKey; only the caller's choice of salt makes the HMAC key
     * differ.
     */
    public final SecretKey deriveHmacKey(byte[] encodedPassword, String hMacSalt) {
        Intrinsics.checkNotNullParameter(encodedPassword, "encodedPassword");
        Intrinsics.checkNotNullParameter(hMacSalt, "hMacSalt");
        SecretKey aesKey = deriveKeyFromBase64Salt(encodedPassword, hMacSalt);
        return aesKey;
    }

    public final SecretKey deriveKey(byte[] encodedPassword, String salt) {
        Intrinsics.checkNotNullParameter(encodedPassword, "encodedPassword");
        Intrinsics.checkNotNullParameter(salt, "salt");
        SecretKey aesKey = deriveKeyFromBase64Salt(encodedPassword, salt);
        return aesKey;
    }

    /**
     * The salt string is Base64-decoded with default flags before derivation, so a malformed salt
     * throws IllegalArgumentException rather than CryptoException.
     */
    private final SecretKey deriveKeyFromBase64Salt(byte[] password, String base64Salt) {
        byte[] saltBytes = Base64.decode(base64Salt, 0);
        Intrinsics.checkNotNullExpressionValue(saltBytes, "decode(...)");
        SecretKey aesKey = deriveAesKey(password, saltBytes);
        return aesKey;
    }

    private final SecretKey deriveAesKey(byte[] bytes, byte[] salt) {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The password bytes are themselves Base64 text; they are decoded first, and the
            // decoded bytes are zeroed once turned into chars.
            byte[] decodedPassword = Base64Codec.decodeToBytes(new String(bytes, Charsets.UTF_8));
            char[] passwordChars = Base64Codec.toChars(decodedPassword);
            Arrays.fill(decodedPassword, (byte) 0);
            // 10000 iterations and a 256-bit length give a 32-byte key, AES-256 sized.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordChars, salt, 10000, 256);
            byte[] keyBytes = keyFactory.generateSecret(pbeKeySpec).getEncoded();
            // Password copies are cleared right after derivation so they linger in memory as
            // briefly as this method allows.
            pbeKeySpec.clearPassword();
            Arrays.fill(passwordChars, (char) 0);
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            ExceptionLogger.Companion.e(e);
            throw new CryptoException();
        }
    }

    public static final Companion Companion = new Companion(null);
}
