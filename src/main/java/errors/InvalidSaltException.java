package errors;

/**
 * The session salt of a sign-in gave no key.
 */
public class InvalidSaltException extends Exception {
}
