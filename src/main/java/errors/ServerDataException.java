package errors;

/**
 * The server answered a sign-in with an error message.
 */
public class ServerDataException extends Exception {
}
