package terminalsettings;

/**
 * Provides the terminal keyboard settings to the terminal engine; one instance for the app.
 */
public final class KeyboardProvider {

    private static final KeyboardProvider INSTANCE = new KeyboardProvider();

    private KeyboardProvider() {
    }

    public static KeyboardProvider getInstance() {
        return INSTANCE;
    }
}
