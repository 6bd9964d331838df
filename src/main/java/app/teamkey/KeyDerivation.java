/*
 * Derives AES keys from a password with PBKDF2, and writes and reads an authenticated, versioned
 * AES-CBC message format. deriveKey and deriveHmacKey take the same route. The salt is
 * Base64-decoded, the password bytes are read as UTF-8 text and run through Base64Codec, and
 * PBKDF2-HMAC-SHA1 with 10000 iterations yields a 256-bit key. CryptorConfigBuilder then uses an
 * encryption key and an HMAC key to build or open messages, signing them with HMAC-SHA256.
 * Derivation failures are logged and surface as CryptoException.
 */
package app.teamkey;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;
import logging.ExceptionLogger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class KeyDerivation {

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Same derivation as deriveKey; only the salt passed in separates the HMAC key from the
     * encryption key.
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

    private final SecretKey deriveKeyFromBase64Salt(byte[] password, String base64Salt) {
        // Flag 0 is Base64.DEFAULT, and salt text the decoder rejects throws
        // IllegalArgumentException before any derivation starts.
        byte[] saltBytes = Base64.decode(base64Salt, 0);
        Intrinsics.checkNotNullExpressionValue(saltBytes, "decode(...)");
        SecretKey aesKey = deriveAesKey(password, saltBytes);
        return aesKey;
    }

    private final SecretKey deriveAesKey(byte[] bytes, byte[] salt) {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The password arrives as Base64 text in UTF-8 bytes, and is decoded and turned into
            // chars before PBKDF2.
            byte[] decodedPassword = Base64Codec.decode(new String(bytes, Charsets.UTF_8));
            char[] passwordChars = Base64Codec.toChars(decodedPassword);
            // Intermediate password copies are zeroed as soon as they are consumed, here and again
            // after key generation.
            Arrays.fill(decodedPassword, (byte) 0);
            // 10000 iterations and a 256-bit length give a 32-byte key, so the returned key is
            // AES-256.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordChars, salt, 10000, 256);
            byte[] keyBytes = keyFactory.generateSecret(pbeKeySpec).getEncoded();
            pbeKeySpec.clearPassword();
            Arrays.fill(passwordChars, (char) 0);
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            // Any provider or key spec failure is logged and replaced by a CryptoException that
            // carries no cause.
            ExceptionLogger.e(e);
            throw new CryptoException();
        }
    }

    /**
     * The legacy message format, version 3: the bytes 3 and 1, the 8-byte encryption and HMAC salts,
     * a 16-byte IV, the AES-256-CBC ciphertext and an HMAC-SHA256 over everything before it.
     */
    public static final class CryptorConfigBuilder {

        private static final int VERSION = 3;
        private static final int OPTIONS_PASSWORD = 1;
        private static final int SALT_LENGTH = 8;
        private static final int IV_LENGTH = 16;
        private static final int HMAC_LENGTH = 32;
        /**
         * Shared across calls, and supplies a fresh random IV for every message.
         */
        private static final SecureRandom RANDOM = new SecureRandom();

        public byte[] encryptData(byte[] plaintext, SecretKey encryptionKey, SecretKey hmacKey,
                                  byte[] encryptionSalt, byte[] hmacSalt) throws GeneralSecurityException {
            if (encryptionKey == null || hmacKey == null) {
                throw new InvalidKeyException("Missing encryption or HMAC key");
            }
            // Both salts must be exactly 8 bytes, because the header reserves fixed 8-byte slots
            // for them.
            if (encryptionSalt == null || hmacSalt == null
                    || encryptionSalt.length != SALT_LENGTH || hmacSalt.length != SALT_LENGTH) {
                throw new InvalidKeyException("Salts must be " + SALT_LENGTH + " bytes");
            }
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey.getEncoded(), "AES"),
                    new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plaintext);

            // The header is 2 + 16 + 16 = 34 bytes: version at 0, options at 1, encryption salt at
            // 2 to 9, HMAC salt at 10 to 17, and IV at 18 to 33. Example: a 20-byte plaintext pads
            // to a 32-byte body, giving 34 + 32 + 32 = 98 bytes, with the HMAC covering the first
            // 66.
            int headerLength = 2 + 2 * SALT_LENGTH + IV_LENGTH;
            byte[] message = new byte[headerLength + body.length + HMAC_LENGTH];
            message[0] = VERSION;
            message[1] = OPTIONS_PASSWORD;
            System.arraycopy(encryptionSalt, 0, message, 2, SALT_LENGTH);
            System.arraycopy(hmacSalt, 0, message, 2 + SALT_LENGTH, SALT_LENGTH);
            System.arraycopy(iv, 0, message, 2 + 2 * SALT_LENGTH, IV_LENGTH);
            System.arraycopy(body, 0, message, headerLength, body.length);
            // The HMAC covers the header and ciphertext already in place, and fills the last 32
            // bytes.
            byte[] hmac = hmac(hmacKey, message, headerLength + body.length);
            System.arraycopy(hmac, 0, message, headerLength + body.length, HMAC_LENGTH);
            return message;
        }

        /**
         * Accepts messages with salts (options 1) and without (options 0); the HMAC is checked before
         * anything is decrypted.
         */
        public byte[] decryptData(byte[] message, SecretKey encryptionKey, SecretKey hmacKey)
                throws GeneralSecurityException {
            if (encryptionKey == null || hmacKey == null) {
                throw new InvalidKeyException("Missing encryption or HMAC key");
            }
            if (message == null || message.length < 2 || message[0] != VERSION) {
                throw new BadPaddingException("Unsupported message version");
            }
            // Options 1 means the salts are present, for a 34-byte header. Any other options value
            // is read as no salts, for an 18-byte header.
            int headerLength = 2 + (message[1] == OPTIONS_PASSWORD ? 2 * SALT_LENGTH : 0) + IV_LENGTH;
            // Requires room for at least one 16-byte cipher block plus the HMAC: 82 bytes with
            // salts, 66 without.
            if (message.length < headerLength + IV_LENGTH + HMAC_LENGTH) {
                throw new BadPaddingException("Message too short");
            }
            int signedLength = message.length - HMAC_LENGTH;
            byte[] expected = hmac(hmacKey, message, signedLength);
            byte[] actual = Arrays.copyOfRange(message, signedLength, message.length);
            // MessageDigest.isEqual compares in time that does not depend on where the bytes
            // differ.
            if (!MessageDigest.isEqual(expected, actual)) {
                throw new BadPaddingException("HMAC mismatch");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is the 16 bytes just before the ciphertext, and the ciphertext runs from the
            // header to the HMAC. A wrong key or damaged padding fails in doFinal.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptionKey.getEncoded(), "AES"),
                    new IvParameterSpec(message, headerLength - IV_LENGTH, IV_LENGTH));
            return cipher.doFinal(message, headerLength, signedLength - headerLength);
        }

        /**
         * HMAC-SHA256 over the first length bytes of data, giving the 32 bytes that HMAC_LENGTH
         * expects.
         */
        private static byte[] hmac(SecretKey hmacKey, byte[] data, int length) throws GeneralSecurityException {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacKey.getEncoded(), "HmacSHA256"));
            mac.update(data, 0, length);
            return mac.doFinal();
        }
    }

    public static final Companion Companion = new Companion(null);
}
