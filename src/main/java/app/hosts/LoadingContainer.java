package app.hosts;

/**
 * Loading-indicator row with type code 3 and no payload.
 */
public final class LoadingContainer extends ListItem {
    public LoadingContainer() {
        super(3, null);
    }
}
