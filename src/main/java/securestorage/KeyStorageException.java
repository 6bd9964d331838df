package securestorage;

/**
 * The protected key-value storage could not be opened or used.
 */
public class KeyStorageException extends RuntimeException {

    public KeyStorageException(String message) {
        super(message);
    }

    public KeyStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
