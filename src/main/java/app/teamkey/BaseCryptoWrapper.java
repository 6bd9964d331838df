package app.teamkey;

import com.server.auditor.ssh.client.synchronization.FailedToEncryptException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import crypto.CryptoHelper;
import cryptoerrors.CryptoError;

/**
 * Base of the cipher wrappers: legacy (version 3) encryption with the cipher settings, and an optional
 * wrapped version 4 crypto wrapper for the subclasses. Failures go to reportError.
 */
public abstract class BaseCryptoWrapper implements CryptoHelper {

    protected final CryptoWrapper cryptoWrapper;
    protected final CipherSettings cipherSettings;

    protected BaseCryptoWrapper(CryptoWrapper cryptoWrapper, CipherSettings cipherSettings) {
        this.cryptoWrapper = cryptoWrapper;
        this.cipherSettings = cipherSettings;
    }

    public abstract void reportError(CryptoError cryptoError);

    /**
     * Encrypts the UTF-8 bytes of the text; a failure is reported and thrown as FailedToEncryptException.
     */
    protected byte[] encryptToBytes(String plainText) {
        try {
            return cipherSettings.getEncryptor().encryptData(
                    plainText.getBytes(StandardCharsets.UTF_8),
                    cipherSettings.getEncryptionKey(),
                    cipherSettings.getHmacKey(),
                    cipherSettings.getEncryptionKeyBytes(),
                    cipherSettings.getHmacKeyBytes());
        } catch (GeneralSecurityException e) {
            reportError(new CryptoError(e));
            throw new FailedToEncryptException(e);
        }
    }

    /**
     * Decrypts to UTF-8 text; a failure is reported and gives null.
     */
    protected String decryptToString(byte[] cipherBytes) {
        try {
            byte[] plainBytes = cipherSettings.getEncryptor().decryptData(
                    cipherBytes,
                    cipherSettings.getEncryptionKey(),
                    cipherSettings.getHmacKey());
            return new String(plainBytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            reportError(new CryptoError(e));
            return null;
        }
    }

    @Override
    public void dispose() {
        if (cryptoWrapper != null) {
            cryptoWrapper.release();
        }
    }
}
