package errors;

/**
 * The server aborted a sign-in.
 */
public class ServerMaintenanceException extends Exception {
}
