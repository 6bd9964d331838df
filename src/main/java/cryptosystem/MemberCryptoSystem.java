package cryptosystem;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Crypto system with a key that was encrypted for this member: the issuer's public key and the member's
 * private key open it, and it then encrypts and decrypts the data.
 */
public final class MemberCryptoSystem extends CryptoSystem {

    private MemberCryptoSystem(byte[] key, int status) {
        super(key, status);
    }

    public static final class SyncConfigBuilder {

        /**
         * The status is set here: ERROR_INVALID_KEY for unusable keys, ERROR_DECRYPT when the encrypted
         * key does not open.
         */
        public MemberCryptoSystem create(byte[] issuerPublicKey, byte[] privateKey, byte[] encryptedKey) {
            byte[] sharedKey;
            try {
                sharedKey = sharedKey(issuerPublicKey, privateKey);
            } catch (GeneralSecurityException | RuntimeException e) {
                return new MemberCryptoSystem(null, ERROR_INVALID_KEY);
            }
            try {
                byte[] key = open(sharedKey, encryptedKey);
                if (key.length != KEY_LENGTH) {
                    Arrays.fill(key, (byte) 0);
                    return new MemberCryptoSystem(null, ERROR_INVALID_KEY);
                }
                return new MemberCryptoSystem(key, STATUS_OK);
            } catch (GeneralSecurityException | RuntimeException e) {
                return new MemberCryptoSystem(null, ERROR_DECRYPT);
            } finally {
                Arrays.fill(sharedKey, (byte) 0);
            }
        }
    }
}
