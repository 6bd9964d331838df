package terminalsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Provides the terminal font settings to the terminal engine, from the app's context and settings.
 * Screens that show text in the terminal's typeface make their own, reading the settings they are
 * given.
 */
public final class FontProvider {

    private static final String DEFAULT_TYPEFACE = "fonts/SourceCodePro-Medium.ttf";

    private final Context context;
    private final SharedPreferences preferences;

    public FontProvider(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public static FontProvider getInstance() {
        return new FontProvider(TermiusApplication.getAppContext(), TermiusStorage.getInstance().getPreferences());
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
