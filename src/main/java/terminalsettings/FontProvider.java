package terminalsettings;

/**
 * Provides the terminal font settings to the terminal engine; one instance for the app.
 */
public final class FontProvider {

    private static final FontProvider INSTANCE = new FontProvider();

    private FontProvider() {
    }

    public static FontProvider getInstance() {
        return INSTANCE;
    }
}
