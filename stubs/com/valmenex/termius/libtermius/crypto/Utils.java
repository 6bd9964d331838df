// Stands in for the native engine's crypto utilities: X25519 key pairs and random encryption keys from the
// JDK, and the version byte that leads every ciphertext.
package com.valmenex.termius.libtermius.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.XECPrivateKey;
import java.security.interfaces.XECPublicKey;

public final class Utils {

    private static final int KEY_LENGTH = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    /**
     * Both keys are raw 32-byte X25519 values; the public key is little-endian as in RFC 7748.
     */
    public static KeyPair generateKeyPair() {
        try {
            java.security.KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            BigInteger u = ((XECPublicKey) pair.getPublic()).getU();
            byte[] privateKey = ((XECPrivateKey) pair.getPrivate()).getScalar()
                    .orElseThrow(() -> new IllegalStateException("X25519 private key has no scalar"));
            return new KeyPair(toLittleEndian(u), privateKey);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] generateEncryptionKey() {
        byte[] key = new byte[KEY_LENGTH];
        RANDOM.nextBytes(key);
        return key;
    }

    /**
     * The first byte of the ciphertext, or -1 when there is none.
     */
    public static int getVersionFromCiphertext(byte[] ciphertext) {
        if (ciphertext == null || ciphertext.length == 0) {
            return -1;
        }
        return ciphertext[0] & 0xFF;
    }

    private static byte[] toLittleEndian(BigInteger value) {
        byte[] bigEndian = value.toByteArray();
        byte[] result = new byte[KEY_LENGTH];
        for (int i = 0; i < KEY_LENGTH && i < bigEndian.length; i++) {
            result[i] = bigEndian[bigEndian.length - 1 - i];
        }
        return result;
    }
}
