/*
 * Shows the stored shake action as a preference summary and opens a list dialog when that
 * preference is tapped. updateState must run before any click, because it finds the preference,
 * loads both string arrays and registers the click listener. Each call repeats all of this, so the
 * summary follows the stored value.
 */
package app.settings.actions;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.settings.BasePreferenceCategory;
import app.settings.ListPreferenceDialog;

import com.server.auditor.ssh.client.R;

import java.util.Arrays;

public class ShakeActionPreferenceController extends BasePreferenceCategory implements Preference.OnPreferenceClickListener {

    private Preference shakePreference;
    private String[] actionValues;
    private String[] actionEntries;

    public ShakeActionPreferenceController(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initPreference() {
        shakePreference = findPreference(R.string.settings_key_shake_action);
        actionValues = context.getResources().getStringArray(R.array.ActionsArray);
        actionEntries = context.getResources().getStringArray(R.array.ActionsEntries);
        String shakeAction = preferences.getString(shakePreference.getKey(), "Disabled");
        // The stored value is found in actionEntries, and the label at the same index in
        // actionValues becomes the summary, so both arrays must stay in the same order and must
        // contain the stored value.
        int index = Arrays.asList(actionEntries).indexOf(shakeAction);
        shakePreference.setSummary(actionValues[index]);
        shakePreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == shakePreference) {
            new ListPreferenceDialog(context, preferences, shakePreference, actionValues, actionEntries, "Disabled").show();
        }
        return false;
    }

    @Override
    public void updateState() {
        initPreference();
    }
}
