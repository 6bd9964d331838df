/*
 * Empty abstract base type for host items; it declares no members.
 */
package app.hosts;

public abstract class BaseHostItem {
}
