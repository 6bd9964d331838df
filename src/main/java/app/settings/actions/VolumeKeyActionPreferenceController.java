/*
 * Shows the stored actions for the volume-up and volume-down keys as the summaries of two
 * preferences, and opens a list dialog for whichever one is tapped. updateState must run before
 * any click: it finds both preferences, loads the shared string arrays, fills both summaries and
 * registers this object as the listener for each. Every call repeats all of it.
 */
package app.settings.actions;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.settings.BasePreferenceCategory;
import app.settings.ListPreferenceDialog;

import com.server.auditor.ssh.client.R;

import java.util.Arrays;

public class VolumeKeyActionPreferenceController extends BasePreferenceCategory implements Preference.OnPreferenceClickListener {

    private Preference volumeUpPreference;
    private Preference volumeDownPreference;
    private String[] actionValues;
    private String[] actionEntries;

    public VolumeKeyActionPreferenceController(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initPreferences() {
        volumeUpPreference = findPreference(R.string.settings_key_volume_up);
        volumeDownPreference = findPreference(R.string.settings_key_volume_down);
        actionValues = context.getResources().getStringArray(R.array.ActionsArray);
        actionEntries = context.getResources().getStringArray(R.array.ActionsEntries);
        String volumeUpAction = preferences.getString(volumeUpPreference.getKey(), "Disabled");
        // Each stored value, defaulting to "Disabled", is looked up in actionEntries, and the
        // label at that index in actionValues becomes the summary; the arrays must stay parallel
        // and must include every stored value.
        int volumeUpActionIndex = Arrays.asList(actionEntries).indexOf(volumeUpAction);
        volumeUpPreference.setSummary(actionValues[volumeUpActionIndex]);

        String volumeDownAction = preferences.getString(volumeDownPreference.getKey(), "Disabled");
        int volumeDownActionIndex = Arrays.asList(actionEntries).indexOf(volumeDownAction);
        volumeDownPreference.setSummary(actionValues[volumeDownActionIndex]);

        volumeUpPreference.setOnPreferenceClickListener(this);
        volumeDownPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Identity checks against the two fields decide which preference the dialog edits; any
        // other preference opens nothing.
        if (preference == volumeUpPreference) {
            new ListPreferenceDialog(context, preferences, volumeUpPreference, actionValues, actionEntries, "Disabled").show();
        } else if (preference == volumeDownPreference) {
            new ListPreferenceDialog(context, preferences, volumeDownPreference, actionValues, actionEntries, "Disabled").show();
        }
        return false;
    }

    @Override
    public void updateState() {
        initPreferences();
    }
}
