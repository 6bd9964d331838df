package cryptoerrors;

/**
 * A failure met while encrypting or decrypting, carrying the exception that caused it.
 */
public final class CryptoError {

    private final Throwable cause;

    public CryptoError(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
