package settings;

import android.os.Bundle;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.server.auditor.ssh.client.R;

import java.util.ArrayList;
import java.util.List;

import app.settings.BasePreferenceCategory;
import app.settings.TerminalSettingsCategory;
import app.settings.actions.ShakeActionPreferenceController;
import app.settings.actions.VolumeKeyActionPreferenceController;
import contracts.ProxyEditorContract;

/**
 * The settings screen: the preferences come from xml/settings, and each category binds its own
 * summaries and clicks whenever the screen comes back.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements ProxyEditorContract {

    private final List<BasePreferenceCategory> categories = new ArrayList<>();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        categories.clear();
        categories.add(new TerminalSettingsCategory(requireContext(), getParentFragmentManager(),
                findCategory(R.string.settings_key_terminal_category)));
        categories.add(new ShakeActionPreferenceController(requireContext(),
                findCategory(R.string.settings_key_shake_category)));
        categories.add(new VolumeKeyActionPreferenceController(requireContext(),
                findCategory(R.string.settings_key_volume_keys_category)));
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BasePreferenceCategory category : categories) {
            category.updateState();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.settings_title;
    }

    private PreferenceCategory findCategory(int keyResId) {
        return findPreference(getString(keyResId));
    }
}
