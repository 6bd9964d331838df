package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * One category of the settings screen: finds its preferences by key resource, reads and writes
 * the app's settings and binds summaries and listeners in updateState.
 */
public abstract class BasePreferenceCategory {

    protected final Context context;
    protected final SharedPreferences preferences;
    private final PreferenceCategory preferenceCategory;

    public BasePreferenceCategory(Context context, PreferenceCategory preferenceCategory) {
        this.context = context;
        this.preferenceCategory = preferenceCategory;
        this.preferences = TermiusStorage.getInstance().getPreferences();
    }

    protected Preference findPreference(int keyResId) {
        return preferenceCategory.findPreference(context.getString(keyResId));
    }

    /**
     * Stores a number under the preference's key as a string, kept within min..max, and shows it
     * in the summary through the given format.
     */
    protected void applyNumberValue(Preference preference, Object newValue, int min, int max, int summaryFormatResId) {
        int value = Math.max(min, Math.min(max, Integer.parseInt(String.valueOf(newValue))));
        preferences.edit().putString(preference.getKey(), String.valueOf(value)).apply();
        preference.setSummary(String.format(context.getString(summaryFormatResId), String.valueOf(value)));
    }

    public abstract void updateState();
}
