package app.di;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import javax.crypto.SecretKey;

/**
 * The protected key store of the signed-in account: its API key, sync and lock state, the key version,
 * the personal key material in its slots, and the keys derived from the password.
 */
public interface SecureStorageEditor {

    ApiKey getApiKey();

    boolean isSynced();

    boolean isLocked();

    void setLocked(boolean locked);

    /**
     * Null until a key version has been stored.
     */
    Integer getKeyVersion();

    byte[] getDerivedKey();

    byte[] getIv();

    byte[] getSalt();

    void withCipherKey(SecretKey cipherKey);

    void withSecret(SecretKey secret);

    void withKeyVersion(int keyVersion);

    void withDerivedKey(byte[] derivedKey);

    void withPrivateKey(byte[] privateKey);

    void withIv(byte[] iv);

    void withSalt(byte[] salt);

    void withPassphrase(String passphrase);

    /**
     * The public key of the personal key pair.
     */
    byte[] getPersonalKeyBytes();

    /**
     * The private key of the personal key pair encrypted with the new password (Base64), as a password change
     * stored it with withPassphrase; null before one.
     */
    String getDeviceSalt();
}
