/*
 * Binds the account category of the settings screen. The category is visible only while an account
 * is signed in. Its identity-sync switch starts from the stored flag, and a change writes the flag
 * through SyncIdentitiesSettings and then asks the sync helper to put the app settings.
 */
package app.settings;

import android.content.Context;

import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

import app.di.DependencyContainer;
import app.di.PreferencesKeyValueRepository;
import sync.SyncIdentitiesSettings;

/**
 * The signed-in account's settings: whether identities sync with it; a change goes to the account's settings.
 */
public class AccountSettingsCategory extends BasePreferenceCategory {

    /**
     * Kept here as well because the base class holds its own reference privately; it is used to
     * toggle the category's visibility.
     */
    private final PreferenceCategory category;

    public AccountSettingsCategory(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
        category = preferenceCategory;
    }

    @Override
    public void updateState() {
        TermiusStorage storage = TermiusStorage.getInstance();
        category.setVisible(storage.isLoggedIn());
        SwitchPreferenceCompat syncIdentities = (SwitchPreferenceCompat) findPreference(R.string.settings_key_sync_identities);
        // With no stored value the switch shows as on.
        syncIdentities.setChecked(preferences.getBoolean(context.getString(R.string.settings_key_sync_identities), true));
        SyncIdentitiesSettings settings = new SyncIdentitiesSettings(new PreferencesKeyValueRepository(preferences));
        syncIdentities.setOnPreferenceChangeListener((preference, newValue) -> {
            // The write does not suspend, so no continuation is ever resumed.
            settings.setSyncIdentities((Boolean) newValue, null);
            DependencyContainer.getInstance().getSyncServiceHelper().putAppSettings();
            // Returning true lets the switch take the new state.
            return true;
        });
    }
}
