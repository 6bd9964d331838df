package screens;

/**
 * Asks the main screen to unlock (enabled) or lock the navigation drawer.
 */
public class DrawerIndicatorEvent {

    public final boolean isEnabled;

    public DrawerIndicatorEvent(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
