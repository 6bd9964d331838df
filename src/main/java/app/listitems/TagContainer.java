package app.listitems;

/**
 * A tag row with the tag's name.
 */
public final class TagContainer implements ListItem {
    private final String name;

    public TagContainer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return 3;
    }
}
