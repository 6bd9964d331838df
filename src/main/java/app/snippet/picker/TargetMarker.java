/*
 * Abstract class with no members, so subclasses have nothing to implement.
 */
package app.snippet.picker;

public abstract class TargetMarker {
}
