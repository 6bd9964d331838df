package terminalsettings;

/**
 * Provides the terminal hotkeys settings to the terminal engine; one instance for the app.
 */
public final class HotkeysProvider {

    private static final HotkeysProvider INSTANCE = new HotkeysProvider();

    private HotkeysProvider() {
    }

    public static HotkeysProvider getInstance() {
        return INSTANCE;
    }
}
