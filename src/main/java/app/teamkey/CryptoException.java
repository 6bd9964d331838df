/*
 * An unchecked exception without message or cause, thrown by KeyDerivation when deriving a key
 * fails.
 */
package app.teamkey;

public final class CryptoException extends RuntimeException {
}
