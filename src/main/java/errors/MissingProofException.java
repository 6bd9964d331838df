package errors;

/**
 * The server's SRP proof did not match the session.
 */
public class MissingProofException extends Exception {
}
