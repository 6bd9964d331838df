/*
 * Declares a final unchecked exception type that has only the default constructor.
 */
package app.util;

public final class UtilRuntimeException extends RuntimeException {
}
