/*
 * Encrypts and decrypts Base64 strings, choosing between the wrapped CryptoWrapper and the base
 * class's own byte cipher. In legacy mode encryption goes through the wrapper, otherwise through
 * encryptToBytes. Decryption picks its path from the version found in the ciphertext, not from the
 * mode. Decrypt failures reported to it are logged as DecryptFailure.
 */
package app.teamkey;

import android.text.TextUtils;
import android.util.Base64;

import com.valmenex.termius.libtermius.crypto.Utils;

import logging.ExceptionLogger;
import cryptoerrors.CryptoError;
import cryptoerrors.DecryptFailure;

public class VersionedCipherWrapper extends BaseCryptoWrapper {

    private final boolean legacyMode;

    public VersionedCipherWrapper(boolean legacyMode,
                                  CryptoWrapper decorator,
                                  CipherSettings cipherSettings) {
        super(decorator, cipherSettings);
        this.legacyMode = legacyMode;
    }

    @Override
    public String encrypt(String str) {
        if (legacyMode) {
            // Legacy encryption encodes the text with the platform default charset, and a null
            // result from the wrapper gives null.
            byte[] encryptedBytes = cryptoWrapper.encryptBytes(str.getBytes());
            if (encryptedBytes != null) {
                return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            } else {
                return null;
            }
        } else {
            return Base64.encodeToString(encryptToBytes(str), Base64.DEFAULT);
        }

    }

    @Override
    public String decrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            try {
                byte[] decodedBytes = Base64.decode(str, 0);
                int version = Utils.getVersionFromCiphertext(decodedBytes);
                // Version 4 ciphertexts go through the wrapped crypto wrapper.
                if (version == 4) {
                    byte[] decryptedBytes = cryptoWrapper.decryptBytes(decodedBytes);
                    if (decryptedBytes != null) {
                        // Decoded with the platform default charset, matching the legacy encrypt
                        // path.
                        return new String(decryptedBytes);
                    } else {
                        return null;
                    }
                } else {
                    // Any other version is decrypted by the base class after decoding the Base64 a
                    // second time.
                    String plainText = decryptToString(Base64.decode(str, 0));
                    return plainText;
                }
            } catch (NullPointerException e) {
                // Only a null pointer is turned into a null result; other exceptions, such as from
                // malformed Base64, reach the caller.
                e.printStackTrace();
                return null;
            }

        }
    }

    @Override
    public void dispose() {
        cryptoWrapper.release();
    }

    @Override
    public void reportError(CryptoError cryptoError) {
        ExceptionLogger.e(new DecryptFailure(cryptoError));
    }

    public int getKeyVersion() {
        return cryptoWrapper.getVersion();
    }
}
