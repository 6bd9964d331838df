/*
 * A list entry with fixed type code 9 and no fields of its own.
 */
package app.hosts;

public final class DividerContainer extends ListItem {
    public DividerContainer() {
        super(9, null);
    }
}
