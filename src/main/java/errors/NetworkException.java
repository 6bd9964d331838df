package errors;

/**
 * The server could not be reached or broke off the exchange.
 */
public class NetworkException extends Exception {
}
