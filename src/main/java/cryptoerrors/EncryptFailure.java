package cryptoerrors;

/**
 * Reports a crypto error as an encrypt failure.
 */
public final class EncryptFailure extends Exception {

    public EncryptFailure(CryptoError cryptoError) {
        super("Encrypt failure", cryptoError.getCause());
    }
}
