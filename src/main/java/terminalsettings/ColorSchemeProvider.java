package terminalsettings;

/**
 * Provides the terminal color scheme settings to the terminal engine; one instance for the app.
 */
public final class ColorSchemeProvider {

    private static final ColorSchemeProvider INSTANCE = new ColorSchemeProvider();

    private ColorSchemeProvider() {
    }

    public static ColorSchemeProvider getInstance() {
        return INSTANCE;
    }
}
