/*
 * Turns each value into AES-GCM ciphertext under a key held in the Android key store, and stores
 * it in the repository as Base64 text. initialize creates the key if the alias has none, and get
 * and put look up that key on every call. A key store failure surfaces as KeyStorageException.
 * Subclasses keep their values under another key by passing their own alias.
 */
package applock;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.di.KeyValueRepository;
import securestorage.KeyStorageException;
import storage.KeyValueStorage;

/**
 * Keeps values encrypted with AES-GCM under a key that lives in the Android key store; each stored value is
 * Base64 of the IV followed by the ciphertext.
 */
public class KeyStoreStorage implements KeyValueStorage {

    /**
     * A 12-byte IV, the usual size for GCM; get takes exactly this many bytes off the front of a
     * stored value.
     */
    private static final int IV_LENGTH = 12;
    /**
     * The authentication tag length in bits; GCM appends the 16-byte tag to the ciphertext.
     */
    private static final int TAG_LENGTH = 128;

    private final KeyStore keyStore;
    private final KeyValueRepository repository;
    private final String keyAlias;

    public KeyStoreStorage(KeyStore keyStore, KeyValueRepository repository) {
        this(keyStore, repository, "key_value_storage");
    }

    protected KeyStoreStorage(KeyStore keyStore, KeyValueRepository repository, String keyAlias) {
        this.keyStore = keyStore;
        this.repository = repository;
        this.keyAlias = keyAlias;
    }

    @Override
    public void initialize() {
        try {
            // The key is made only when absent, so values written earlier stay readable; a new key
            // under the same alias could not decrypt them.
            if (!keyStore.containsAlias(keyAlias)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(keyAlias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                generator.generateKey();
            }
        } catch (GeneralSecurityException e) {
            throw new KeyStorageException("The storage key could not be created", e);
        }
    }

    private SecretKey secretKey() throws GeneralSecurityException {
        // Key store entries take no password, hence null.
        return (SecretKey) keyStore.getKey(keyAlias, null);
    }

    @Override
    public byte[] get(String key, byte[] defaultValue) {
        String stored = repository.getString(key, null);
        // An absent key returns the default without touching the key store.
        if (stored == null) {
            return defaultValue;
        }
        // Stored bytes are the IV, then the ciphertext with its tag: a 5-byte value becomes 12 + 5
        // + 16 = 33 bytes before Base64.
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(stored, Base64.NO_WRAP));
        byte[] iv = new byte[IV_LENGTH];
        buffer.get(iv);
        byte[] encrypted = new byte[buffer.remaining()];
        buffer.get(encrypted);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A tampered value or one written under another key fails the tag check, and that
            // failure becomes KeyStorageException.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(TAG_LENGTH, iv));
            return cipher.doFinal(encrypted);
        } catch (GeneralSecurityException e) {
            throw new KeyStorageException("A stored value could not be decrypted", e);
        }
    }

    @Override
    public void put(String key, byte[] value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher makes a fresh one for each value, which is then read
            // back to be stored.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(value);
            byte[] stored = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            repository.edit().putString(key, Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            throw new KeyStorageException("A value could not be encrypted", e);
        }
    }

    @Override
    public void remove(String key) {
        // Deletes only the stored text; the key stays in the key store.
        repository.edit().remove(key).apply();
    }
}
