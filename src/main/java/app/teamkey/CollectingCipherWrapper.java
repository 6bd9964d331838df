/*
 * Encrypts and decrypts strings as Base64, using the base class's own byte cipher and no wrapped
 * CryptoWrapper. Reported crypto errors are logged as EncryptFailure. A CryptoErrorCollector is
 * kept for callers through getErrorCollector.
 */
package app.teamkey;

import android.text.TextUtils;
import android.util.Base64;

import com.server.auditor.ssh.client.synchronization.CryptoErrorCollector;
import com.server.auditor.ssh.client.synchronization.FailedToEncryptException;

import logging.ExceptionLogger;
import cryptoerrors.CryptoError;
import cryptoerrors.EncryptFailure;

public class CollectingCipherWrapper extends BaseCryptoWrapper {

    private final CryptoErrorCollector mErrorCollector = new CryptoErrorCollector();

    public CollectingCipherWrapper(CipherSettings cipherSettings) {
        super(null, cipherSettings);
    }

    @Override
    public String encrypt(String plainText) {
        return encryptToBase64(plainText);
    }

    @Override
    public String decrypt(String cipherText) {
        return decryptBase64(cipherText);
    }

    @Override
    public void reportError(CryptoError cryptoError) {
        ExceptionLogger.e(new EncryptFailure(cryptoError));
    }

    protected String decryptBase64(String message) {
        // Null or empty text is returned unchanged. Text that is not valid Base64 yields null
        // instead of an exception.
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        byte[] messageBytes;
        try {
            messageBytes = Base64.decode(message, 0);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return decryptToString(messageBytes);
    }

    protected String encryptToBase64(String message) {
        // Null or empty text is returned unchanged. A FailedToEncryptException is rethrown
        // unchecked, so callers need no checked handling.
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        try {
            return Base64.encodeToString(encryptToBytes(message), 0);
        } catch (FailedToEncryptException e) {
            throw new RuntimeException(e);
        }
    }

    public CryptoErrorCollector getErrorCollector() {
        return mErrorCollector;
    }
}
