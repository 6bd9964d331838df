package cryptosystem;

import java.io.Closeable;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Crypto system keyed by a password: PBKDF2-HMAC-SHA256 over the password bytes and the salt gives the
 * key for version 4 messages. errorCode() reports the last step: 0 on success.
 */
public final class PasswordCryptoSystem implements Closeable {

    private static final int ITERATIONS = 100000;

    private final CryptoSystem cryptoSystem;

    private PasswordCryptoSystem(CryptoSystem cryptoSystem) {
        this.cryptoSystem = cryptoSystem;
    }

    public byte[] encrypt(byte[] data) {
        return cryptoSystem.encrypt(data);
    }

    public byte[] decrypt(byte[] data) {
        return cryptoSystem.decrypt(data);
    }

    public int errorCode() {
        return cryptoSystem.status();
    }

    @Override
    public void close() {
        cryptoSystem.close();
    }

    public static final class CryptoSystemFromPasswordFactory {

        /**
         * Each password byte becomes one char, so any byte sequence is a usable password. An empty salt
         * gives ERROR_INVALID_KEY.
         */
        public PasswordCryptoSystem create(byte[] password, byte[] salt) {
            char[] chars = new char[password.length];
            for (int i = 0; i < password.length; i++) {
                chars[i] = (char) (password[i] & 0xFF);
            }
            PBEKeySpec spec = null;
            try {
                spec = new PBEKeySpec(chars, salt, ITERATIONS, CryptoSystem.KEY_LENGTH * 8);
                byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
                return new PasswordCryptoSystem(new CryptoSystem(key, CryptoSystem.STATUS_OK));
            } catch (GeneralSecurityException | RuntimeException e) {
                return new PasswordCryptoSystem(new CryptoSystem(null, CryptoSystem.ERROR_INVALID_KEY));
            } finally {
                if (spec != null) {
                    spec.clearPassword();
                }
                Arrays.fill(chars, (char) 0);
            }
        }
    }
}
