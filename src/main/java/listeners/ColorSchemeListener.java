package listeners;

import app.charset.TypefaceModel;

/**
 * Told what the colour scheme screen saved. The font size and typeface come only from the terminal
 * settings; the host and group editors get null for both, and a null scheme when the default is chosen.
 */
public interface ColorSchemeListener {

    void onColorSchemeChanged(Integer fontSize, String colorScheme, TypefaceModel typeface);
}
