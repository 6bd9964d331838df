package app.listitems;

/**
 * A row of the snippet packages list; the type picks the row's view: 0 tip, 1 create package,
 * 2 package, 3 tag.
 */
public interface ListItem {

    int getType();
}
