package app.listitems;

/**
 * A hint row with a short text.
 */
public final class TipContainer implements ListItem {
    private final String text;

    public TipContainer(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getType() {
        return 0;
    }
}
