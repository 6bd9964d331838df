package app.listitems;

/**
 * The row that starts a new package.
 */
public final class CreatePackageContainer implements ListItem {

    @Override
    public int getType() {
        return 1;
    }
}
