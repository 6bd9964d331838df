/*
 * A list row of type 7 that carries no data.
 */
package app.hosts;

public final class ButtonItem extends ListItem {

    public ButtonItem() {
        super(7, null);
    }

}
