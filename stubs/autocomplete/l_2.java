// Stands in for the terminal engine's settings configuration, under the name the app calls it by:
// it holds the color scheme, font, keyboard and hotkeys providers that the app registers at start.
package autocomplete;

import terminalsettings.ColorSchemeProvider;
import terminalsettings.FontProvider;
import terminalsettings.HotkeysProvider;
import terminalsettings.KeyboardProvider;

public final class l_2 {

    private static final l_2 INSTANCE = new l_2();

    private ColorSchemeProvider colorSchemeProvider;
    private FontProvider fontProvider;
    private KeyboardProvider keyboardProvider;
    private HotkeysProvider hotkeysProvider;

    public static l_2 f() {
        return INSTANCE;
    }

    public void l(ColorSchemeProvider provider) {
        colorSchemeProvider = provider;
    }

    public void j(FontProvider provider) {
        fontProvider = provider;
    }

    public void i(KeyboardProvider provider) {
        keyboardProvider = provider;
    }

    public void k(HotkeysProvider provider) {
        hotkeysProvider = provider;
    }
}
