/*
 * A list entry with fixed type code 10 and no fields of its own.
 */
package app.hosts;

public final class AdContainer extends ListItem {
    public AdContainer() {
        super(10, null);
    }
}
