package cryptosystem;

import com.valmenex.termius.libtermius.crypto.KeyPair;

import java.io.Closeable;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts with one 32-byte key. Messages are version 4: the bytes 4, 1, a 12-byte nonce,
 * then AES-256-GCM ciphertext and tag. Each call sets the status: 0 on success, an error code otherwise.
 */
public class CryptoSystem implements Closeable {

    public static final int STATUS_OK = 0;
    public static final int ERROR_INVALID_KEY = 1;
    public static final int ERROR_ENCRYPT = 2;
    public static final int ERROR_DECRYPT = 3;
    public static final int ERROR_CLOSED = 4;

    static final int KEY_LENGTH = 32;
    private static final byte VERSION = 4;
    private static final byte FORMAT = 1;
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private byte[] key;
    private int status;

    /**
     * A crypto system without a key of its own, for encrypt(key, data) and decrypt(key, data).
     */
    public CryptoSystem() {
        this(null, STATUS_OK);
    }

    CryptoSystem(byte[] key, int status) {
        this.key = key;
        this.status = status;
    }

    /**
     * Returns null when the key is missing or encryption fails.
     */
    public byte[] encrypt(byte[] data) {
        if (key == null) {
            status = status == STATUS_OK ? ERROR_CLOSED : status;
            return null;
        }
        try {
            byte[] sealed = seal(key, data);
            status = STATUS_OK;
            return sealed;
        } catch (GeneralSecurityException | RuntimeException e) {
            status = ERROR_ENCRYPT;
            return null;
        }
    }

    /**
     * Returns null when the key is missing, the message is not version 4 or it fails authentication.
     */
    public byte[] decrypt(byte[] data) {
        if (key == null) {
            status = status == STATUS_OK ? ERROR_CLOSED : status;
            return null;
        }
        try {
            byte[] opened = open(key, data);
            status = STATUS_OK;
            return opened;
        } catch (GeneralSecurityException | RuntimeException e) {
            status = ERROR_DECRYPT;
            return null;
        }
    }

    /**
     * Sealed with a key given per call (the one an SRP sign-in derives): the same layout as encrypt.
     */
    public byte[] encrypt(byte[] key, byte[] data) {
        try {
            byte[] sealed = seal(key, data);
            status = STATUS_OK;
            return sealed;
        } catch (GeneralSecurityException | RuntimeException e) {
            status = ERROR_ENCRYPT;
            return null;
        }
    }

    /**
     * Opened with a key given per call; null and ERROR_DECRYPT when the key does not fit the message.
     */
    public byte[] decrypt(byte[] key, byte[] data) {
        try {
            byte[] opened = open(key, data);
            status = STATUS_OK;
            return opened;
        } catch (GeneralSecurityException | RuntimeException e) {
            status = ERROR_DECRYPT;
            return null;
        }
    }

    public int status() {
        return status;
    }

    /**
     * Wipes the key; later calls fail with ERROR_CLOSED.
     */
    @Override
    public void close() {
        if (key != null) {
            Arrays.fill(key, (byte) 0);
            key = null;
            status = ERROR_CLOSED;
        }
    }

    static byte[] seal(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] nonce = new byte[NONCE_LENGTH];
        RANDOM.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        byte[] header = {VERSION, FORMAT};
        cipher.updateAAD(header);
        byte[] body = cipher.doFinal(data);
        byte[] result = new byte[header.length + NONCE_LENGTH + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(nonce, 0, result, header.length, NONCE_LENGTH);
        System.arraycopy(body, 0, result, header.length + NONCE_LENGTH, body.length);
        return result;
    }

    static byte[] open(byte[] key, byte[] message) throws GeneralSecurityException {
        int bodyStart = 2 + NONCE_LENGTH;
        if (message == null || message.length < bodyStart + TAG_BITS / 8
                || message[0] != VERSION || message[1] != FORMAT) {
            throw new AEADBadTagException("Not a version 4 message");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(TAG_BITS, message, 2, NONCE_LENGTH));
        cipher.updateAAD(message, 0, 2);
        return cipher.doFinal(message, bodyStart, message.length - bodyStart);
    }

    /**
     * The key shared by an X25519 pair and a peer's public key: the SHA-256 of their agreement, so the
     * same key comes from (own private, peer public) and (peer private, own public).
     */
    static byte[] sharedKey(byte[] publicKey, byte[] privateKey) throws GeneralSecurityException {
        if (publicKey == null || privateKey == null
                || publicKey.length != KEY_LENGTH || privateKey.length != KEY_LENGTH) {
            throw new InvalidKeyException("X25519 keys must be 32 bytes");
        }
        KeyFactory keyFactory = KeyFactory.getInstance("X25519");
        byte[] u = new byte[KEY_LENGTH];
        for (int i = 0; i < KEY_LENGTH; i++) {
            u[i] = publicKey[KEY_LENGTH - 1 - i];
        }
        u[0] &= 0x7F;
        PublicKey peer = keyFactory.generatePublic(
                new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, u)));
        PrivateKey own = keyFactory.generatePrivate(
                new XECPrivateKeySpec(NamedParameterSpec.X25519, privateKey.clone()));
        KeyAgreement agreement = KeyAgreement.getInstance("X25519");
        agreement.init(own);
        agreement.doPhase(peer, true);
        byte[] secret = agreement.generateSecret();
        try {
            return MessageDigest.getInstance("SHA-256").digest(secret);
        } finally {
            Arrays.fill(secret, (byte) 0);
        }
    }

    /**
     * Crypto systems for a key pair: what one side encrypts with its private key and the other side's
     * public key, the other side decrypts with its private key and the first side's public key.
     */
    public static final class CryptoSystemFromKeyPairFactory {

        public CryptoSystem create(KeyPair keyPair) {
            return create(keyPair.getPublicKey(), keyPair.getPrivateKey());
        }

        public CryptoSystem create(byte[] publicKey, byte[] privateKey) {
            try {
                return new CryptoSystem(sharedKey(publicKey, privateKey), STATUS_OK);
            } catch (GeneralSecurityException | RuntimeException e) {
                return new CryptoSystem(null, ERROR_INVALID_KEY);
            }
        }
    }
}
