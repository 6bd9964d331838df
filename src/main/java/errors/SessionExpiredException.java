package errors;

/**
 * The server's sign-in token expired before the exchange finished.
 */
public class SessionExpiredException extends Exception {
}
