package errors;

/**
 * An SRP exchange could not go on: no session, no credentials or a failed step.
 */
public class SrpException extends Exception {
}
