/*
 * A checked exception type that adds no fields or constructors of its own.
 */
package app.hosts;

public final class GroupLoadException extends Exception {
}
