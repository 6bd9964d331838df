/*
 * Encrypts strings through a wrapped CryptoWrapper and carries the result as Base64 text. encrypt
 * turns UTF-8 bytes into Base64 of the wrapper's output. decrypt reverses that, but first accepts
 * only payloads with the expected two-byte version prefix. dispose releases the wrapper and
 * getKeyVersion reports its version. reportError does nothing, so errors go nowhere.
 */
package app.teamkey;

import android.text.TextUtils;
import android.util.Base64;

import kotlin.text.Charsets;
import cryptoerrors.CryptoError;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MessageCipher extends BaseCryptoWrapper {

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    // Accepted messages start with the version byte 4 followed by 1.
    private final boolean isVersionSequence(byte[] messageBytes) {
        // More than two bytes are required, so a bare prefix with no payload is rejected.
        return messageBytes.length > 2
                && messageBytes[0] == 4
                && messageBytes[1] == 1;
    }

    public MessageCipher(CryptoWrapper cryptoWrapper, CipherSettings cipherSettings) {
        super(cryptoWrapper, cipherSettings);
        Intrinsics.checkNotNullParameter(cryptoWrapper, "cryptoWrapper");
    }

    @Override
    public String encrypt(String plainText) {
        Intrinsics.checkNotNullParameter(plainText, "plainText");
        CryptoWrapper wrapper = cryptoWrapper;
        byte[] bytes = plainText.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] encryptedBytes = wrapper.encryptBytes(bytes);
        // A null result from the wrapper becomes a null string. Base64.DEFAULT output wraps long
        // lines.
        return encryptedBytes != null
                ? Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
                : null;
    }

    @Override
    public String decrypt(String cipherText) {
        // Null or empty input is returned as is, without decryption.
        if (TextUtils.isEmpty(cipherText)) {
            return cipherText;
        }
        byte[] decodedBytes;
        String string;
        try {
            decodedBytes = Base64.decode(cipherText, 0);
            Intrinsics.checkNotNull(decodedBytes);
            if (!isVersionSequence(decodedBytes)) {
                throw new IllegalArgumentException(
                        "cannot decrypt message; unknown version sequence");
            }
            byte[] decryptedBytes = cryptoWrapper.decryptBytes(decodedBytes);
            string = decryptedBytes != null
                    ? new String(decryptedBytes, Charsets.UTF_8)
                    : null;
        } catch (NullPointerException | IllegalArgumentException e) {
            // Malformed Base64 and a wrong prefix both raise IllegalArgumentException. That
            // exception, like a null pointer, ends here as a null result instead of reaching the
            // caller.
            return null;
        }
        return string;
    }

    @Override
    public void dispose() {
        cryptoWrapper.release();
    }

    @Override
    public void reportError(CryptoError cryptoError) {
    }

    public final int getKeyVersion() {
        return cryptoWrapper.getVersion();
    }

    public static final Companion Companion = new Companion(null);
}
