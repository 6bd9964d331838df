package errors;

/**
 * A password sign-in ended with an answer the client does not know.
 */
public class UnknownLoginException extends Exception {
}
