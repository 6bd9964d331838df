package settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity;
import com.server.auditor.ssh.client.widget.AccountButtonPreference;
import com.server.auditor.ssh.client.widget.TeamOnlineWidget;

import java.util.ArrayList;
import java.util.List;

import app.onboarding.screens.ToolbarController;
import app.settings.AccountSettingsCategory;
import app.settings.BasePreferenceCategory;
import app.settings.SecuritySettingsCategory;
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
    private PreferenceScreen adaptedScreen;
    private RecyclerView.Adapter adapter;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        categories.clear();
        categories.add(new AccountSettingsCategory(requireContext(),
                findCategory(R.string.settings_key_account_category)));
        categories.add(new SecuritySettingsCategory(requireContext(),
                findCategory(R.string.settings_key_security_category)));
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
        // Takes the hub's bottom bar over with nothing to show, so it hides on the settings.
        new ToolbarController().attach(requireActivity());
        for (BasePreferenceCategory category : categories) {
            category.updateState();
        }
        updateAccountRow();
    }

    /**
     * Signed in, the account row shows the e-mail with its initial and opens the account screen;
     * signed out, it offers to sign in.
     */
    private void updateAccountRow() {
        AccountButtonPreference account = findPreference(getString(R.string.settings_key_account));
        TermiusStorage storage = TermiusStorage.getInstance();
        Intent intent;
        if (storage.isLoggedIn()) {
            String email = String.valueOf(storage.getApiKey().getUsername());
            int avatarCount = TeamOnlineWidget.Companion.getAvatarResources().size();
            account.markSignedIn();
            account.setInitialsAvatar(Math.floorMod(storage.getAvatarIndex(), avatarCount),
                    email.isEmpty() ? "" : email.substring(0, 1).toUpperCase());
            account.setTitle(email);
            intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class).setAction("accountFlow");
        } else {
            account.markSignedOut();
            account.setTitle(R.string.settings_account_sign_in);
            intent = new Intent(requireContext(), NavigationRouterActivity.class).setAction("backupAndSyncFlow");
        }
        account.setOnPreferenceClickListener(preference -> {
            startActivity(intent);
            return true;
        });
    }

    /**
     * The drawer adds this one fragment again on each visit, and from the second on the library binds the new
     * screen twice: one adapter per screen keeps the list on the adapter its rows report their changes to.
     */
    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        if (preferenceScreen != adaptedScreen) {
            adaptedScreen = preferenceScreen;
            adapter = super.onCreateAdapter(preferenceScreen);
        }
        return adapter;
    }

    @Override
    public int getTitleResId() {
        return R.string.settings_title;
    }

    private PreferenceCategory findCategory(int keyResId) {
        return findPreference(getString(keyResId));
    }
}
