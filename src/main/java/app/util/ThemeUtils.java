/*
 * Resolves theme colors to tint menu icons and titles by enabled state, reads whether the current
 * configuration is in night mode, and maps small integer theme modes to names, AppCompat night
 * modes and app theme styles. The three mode mappings treat values outside their cases
 * differently: nightModeName gives "Unknown", setNightMode falls back to light, and applyTheme
 * falls back to the dark style.
 */
package app.util;

import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.server.auditor.ssh.client.R;

public abstract class ThemeUtils {

    /**
     * Changes the color of menu item icon based on "enabled" state.
     *
     * @param item menu item to style
     */
    public static void tintMenuIcon(@Nullable Context context, @NonNull MenuItem item) {
        // Items without an icon are left as they are.
        if (item.getIcon() == null) return;

        final int defaultColor = resolveThemeColor(context, R.attr.toolbarElementColor);
        final int disabledColor = resolveThemeColor(context, R.attr.colorInactive);
        // Disabled items get colorInactive; enabled ones get toolbarElementColor.
        final int color = item.isEnabled() ? defaultColor : disabledColor;

        item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Changes the color of menu item title based on "enabled" state.
     *
     * @param item menu item to style
     */
    public static void tintMenuTitle(@Nullable Context context, @NonNull MenuItem item) {
        final int defaultColor = resolveThemeColor(context, android.R.attr.textColor);
        final int disabledColor = resolveThemeColor(context, R.attr.colorInactive);

        // The title method also tints the icon, so callers need only one of the two calls.
        tintMenuIcon(context, item);
        final SpannableString spannableTitle = new SpannableString(item.getTitle());
        final int color = item.isEnabled() ? defaultColor : disabledColor;
        spannableTitle.setSpan(new ForegroundColorSpan(color), 0, spannableTitle.length(), 0);
        item.setTitle(spannableTitle);
    }

    /**
     * Resolves the attribute through the context's theme, following references, and returns its
     * data word; with a null context the result is 0.
     */
    public static int resolveThemeColor(@Nullable Context context, int attr) {
        if (context != null) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(attr, typedValue, true);
            return typedValue.data;
        }
        return 0;
    }

    public static int getUiMode(@NonNull Context context) {
        // Keeps only the night bits of uiMode, which isDarkTheme compares with UI_MODE_NIGHT_YES.
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    // Theme modes: 0 is light, 1 is dark
    public static String nightModeName(int mode) {
        String name;
        // Values other than 0 and 1, including 2, are reported as "Unknown".
        switch (mode) {
            case 0:
                name = "Light";
                break;
            case 1:
                name = "Dark";
                break;
            default:
                name = "Unknown";
                break;
        }
        return name;
    }

    public static boolean isDarkTheme(Context context) {
        return getUiMode(context) == Configuration.UI_MODE_NIGHT_YES;
    }

    // Theme modes: 0 is light, 1 is dark, 2 follows the system
    public static void setNightMode(int mode) {
        // Any mode other than 0, 1 or 2 keeps this light default, so 5 sets MODE_NIGHT_NO.
        int nightMode = MODE_NIGHT_NO;
        switch (mode) {
            case 0:
                nightMode = MODE_NIGHT_NO;
                break;
            case 1:
                nightMode = MODE_NIGHT_YES;
                break;
            case 2:
                nightMode = MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }

        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    public static void applyTheme(Context context, int mode) {
        // Only 0 selects the light style; 1, 2 and any other value select the dark one.
        switch (mode) {
            case 0:
                context.setTheme(R.style.TermiusLight);
                break;
            case 1:
                context.setTheme(R.style.TermiusDark);
                break;
            default:
                context.setTheme(R.style.TermiusDark);
        }
    }
}
