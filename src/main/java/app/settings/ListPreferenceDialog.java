package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import java.util.Arrays;

/**
 * A single choice list for a plain preference: shows the entries, marks the stored value and on a
 * choice stores its value under the preference's key and shows its entry as the summary.
 */
public class ListPreferenceDialog {

    private final Context context;
    private final SharedPreferences preferences;
    private final Preference preference;
    private final String[] entries;
    private final String[] values;
    private final String defaultValue;

    public ListPreferenceDialog(Context context, SharedPreferences preferences, Preference preference,
                                String[] entries, String[] values, String defaultValue) {
        this.context = context;
        this.preferences = preferences;
        this.preference = preference;
        this.entries = entries;
        this.values = values;
        this.defaultValue = defaultValue;
    }

    public void show() {
        String current = preferences.getString(preference.getKey(), defaultValue);
        int checked = Arrays.asList(values).indexOf(current);
        new AlertDialog.Builder(context)
                .setTitle(preference.getTitle())
                .setSingleChoiceItems(entries, checked, (dialog, which) -> {
                    preferences.edit().putString(preference.getKey(), values[which]).apply();
                    preference.setSummary(entries[which]);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
