package errors;

/**
 * The API key that sign-in returned could not be decrypted with the SRP session's key.
 */
public class DecryptionException extends Exception {
}
