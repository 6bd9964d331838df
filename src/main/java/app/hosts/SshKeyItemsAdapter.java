/*
 * A list entry with fixed type code 6 and no fields of its own.
 */
package app.hosts;

public final class SshKeyItemsAdapter extends ListItem {
    public SshKeyItemsAdapter() {
        super(6, null);
    }
}
