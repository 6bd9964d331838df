/*
 * Declares an empty abstract class with no members or behavior.
 */
package app.util;

public abstract class ExtensionsBase {
}
