package cryptoerrors;

/**
 * Reports a crypto error as a decrypt failure.
 */
public final class DecryptFailure extends Exception {

    public DecryptFailure(CryptoError cryptoError) {
        super("Decrypt failure", cryptoError.getCause());
    }
}
