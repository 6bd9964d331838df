/*
 * A list entry with fixed type code 5 and no fields of its own.
 */
package app.hosts;

public final class ButtonContainer extends ListItem {
    public ButtonContainer() {
        super(5, null);
    }
}
