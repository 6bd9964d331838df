package terminalsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * Provides the terminal font settings to the terminal engine; one instance for the app. Screens
 * that show text in the terminal's typeface make their own, reading the settings they are given.
 */
public final class FontProvider {

    private static final String DEFAULT_TYPEFACE = "fonts/SourceCodePro-Medium.ttf";
    private static final FontProvider INSTANCE = new FontProvider(null, null);

    private final Context context;
    private final SharedPreferences preferences;

    public FontProvider(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public static FontProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The typeface of the terminal font the settings chose; null without a context or when its
     * asset can't be read.
     */
    public Typeface getTypeface() {
        if (context == null) {
            return null;
        }
        String path = preferences != null ? preferences.getString("fontTerminal", DEFAULT_TYPEFACE) : DEFAULT_TYPEFACE;
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
