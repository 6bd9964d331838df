/*
 * Builds the terminal section of a settings screen and keeps its preference summaries in step with
 * the values stored in preferences. updateState looks up each preference by key, writes its
 * summary from the stored value and registers this object as the click or change listener. Clicks
 * open dialogs or swap a fragment into content_frame, and the callbacks from those write the new
 * values back and refresh the summary. The listeners pick a branch by comparing the incoming
 * preference by reference with the fields, so updateState must run before any click or change
 * arrives. Only the font and colour picker callback pushes app settings through the sync helper.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import app.charset.ColorSchemeSettingsFragment;
import app.charset.TypefaceModel;
import app.di.DependencyContainer;
import app.terminal.scheme.TerminalSchemeRegistry;

import app.settings.BasePreferenceCategory;
import app.settings.ListPreferenceDialog;
import prefs.NumberPreferenceDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

import analytics.Analytics;

import java.util.Arrays;
import java.util.List;

import lannovio.BellSettingsDialog;

import shortcuts.ShortcutsFragment;

import listeners.ColorSchemeListener;

public class TerminalSettingsCategory extends BasePreferenceCategory
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Used to replace content_frame with the colour picker or the shortcuts screen, each added to
     * the back stack so Back returns here.
     */
    private final FragmentManager fragmentManager;

    /**
     * These fields stay null until updateState binds them, and the callbacks match them by
     * identity, not by key.
     */
    private SwitchPreferenceCompat pinchToZoom;
    private Preference backBufferSize;
    private Preference bellSettings;
    private Preference fontSettings;
    private Preference shortcuts;
    private Preference emulationType;
    private Preference hotkeys;
    private Preference cursorSpeed;
    private SwitchPreferenceCompat autocomplete;
    private SwitchPreferenceCompat preventSleep;

    public TerminalSettingsCategory(Context context, FragmentManager fragmentManager,
                                    PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Maps a stored font code to its display name by position, so FontArray and FontValues must be
     * parallel arrays and the code must be present in FontValues.
     */
    private String getFontName(String code) {
        String[] fonts = context.getResources().getStringArray(R.array.FontArray);
        String[] codes = context.getResources().getStringArray(R.array.FontValues);
        List<String> fonts_list = Arrays.asList(fonts);
        List<String> code_lists = Arrays.asList(codes);
        int i = code_lists.indexOf(code);

        return fonts_list.get(i);
    }

    private void bindShortcuts() {
        shortcuts = findPreference(R.string.shortcuts_title);
        shortcuts.setOnPreferenceClickListener(this);
    }

    private void bindBackBufferSize() {
        int dlnSize;
        dlnSize = 1000;
        // The summary shows the raw string stored under "sizeBackBuffer", with "1000" when nothing
        // is stored; a stored "2000" fills the lines format with "2000".
        backBufferSize = findPreference(R.string.settings_key_back_buffer_size);
        backBufferSize.setSummary(String.format(context.getString(R.string.settings_summary_format_lines), preferences.getString("sizeBackBuffer", String.valueOf(dlnSize))));
        backBufferSize.setOnPreferenceClickListener(this);
    }

    private void bindBellSettings() {
        boolean isBellEnabled = preferences.getBoolean("bell_settings", true);
        boolean isVibrationEnabled = preferences.getBoolean("bell_vibration", true);
        boolean isSoundEnabled = preferences.getBoolean("bell_sound", true);
        bellSettings = findPreference(R.string.settings_key_bell_settings);
        // Disabled wins over everything, then both, then vibration alone, then sound alone, then
        // none. With all three defaults true the summary is vibration and sound; enabled with
        // vibration false and sound true gives the sound summary.
        int bellSettingSummary = !isBellEnabled ? R.string.settings_bell_disabled :
                isVibrationEnabled & isSoundEnabled ? R.string.settings_bell_vibration_and_sound :
                        isVibrationEnabled ? R.string.settings_bell_vibration :
                                isSoundEnabled ? R.string.settings_bell_sound : R.string.settings_bell_none;
        bellSettings.setSummary(bellSettingSummary);
        bellSettings.setOnPreferenceClickListener(this);
    }

    private void bindCursorSpeed() {
        cursorSpeed = findPreference(R.string.settings_key_cursor_speed);
        // The stored value is a time string, with "125" as the default, and cursor_speed holds the
        // labels in the same order as the time array, so an index into one picks the matching
        // entry of the other.
        String currentCursorSpeed = preferences.getString(cursorSpeed.getKey(), "125");
        String[] currentCursorSpeedArray = context.getResources().getStringArray(R.array.cursor_speed);
        String[] currentCursorSpeedKeysArray = context.getResources()
                .getStringArray(R.array.additional_arrow_keys_cursor_speed_time_array);
        List<String> cursorSpeed_list = Arrays.asList(currentCursorSpeedKeysArray);

        int i_this_cursor_speed_time = cursorSpeed_list.indexOf(currentCursorSpeed);
        String current_cursor_speed;
        // An unknown stored value falls back to the third entry
        if (i_this_cursor_speed_time == -1) {
            current_cursor_speed = currentCursorSpeedArray[2];
        } else {
            current_cursor_speed = currentCursorSpeedArray[i_this_cursor_speed_time];
        }
        cursorSpeed.setSummary(current_cursor_speed);
        cursorSpeed.setOnPreferenceClickListener(this);
    }

    private void bindEmulationType() {
        emulationType = findPreference(R.string.settings_key_emulation_type);
        // The summary is the stored value itself, not a display label from the emulation arrays.
        String currentValue = preferences.getString(context.getString(R.string.settings_key_emulation_type), "xterm-256color");
        emulationType.setSummary(currentValue);
        emulationType.setOnPreferenceClickListener(this);
    }

    private void bindAutocomplete() {
        // The cast requires the preference in the layout to be a SwitchPreferenceCompat, and the
        // checked state is reset from "autocompleteEnable" (default true) on every bind.
        autocomplete = (SwitchPreferenceCompat) findPreference(R.string.settings_key_enable_ac_for_new_connection);
        autocomplete.setOnPreferenceChangeListener(this);
        boolean isEnable = preferences.getBoolean("autocompleteEnable", true);
        autocomplete.setChecked(isEnable);
    }

    private void bindFontSettings() {
        fontSettings = findPreference(R.string.settings_key_font_settings);
        String colorScheme = preferences.getString("color_scheme_settings", TerminalSchemeRegistry.Companion.getDefaultScheme().getName());
        String fontSize = preferences.getString("fontSize", "8");
        String typeface = preferences.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        // Produces "scheme/size/font", for example the default scheme name, "8" and the display
        // name of the SourceCodePro font when nothing is stored.
        String currentValue = String.format("%s/%s/%s",
                TerminalSchemeRegistry.getInstance(context).findScheme(colorScheme).getName(),
                fontSize, getFontName(typeface)
        );
        fontSettings.setSummary(currentValue);
        fontSettings.setOnPreferenceClickListener(this);
    }

    private void bindHotkeys() {
        hotkeys = findPreference(R.string.settings_key_hotkeys_settings);
        String prefKey = context.getString(R.string.settings_key_hotkeys_settings);
        String defaultValue = context.getString(R.string.settings_hotkeys_default_value);
        String currentHotkeysSettingsValue = preferences.getString(prefKey, defaultValue);

        String[] valuesArray = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
        String[] summariesArray = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array);

        // The stored value must appear in the values array, whose entries line up with the
        // summaries array.
        int valueIndex = Arrays.asList(valuesArray).indexOf(currentHotkeysSettingsValue);
        String summary = summariesArray[valueIndex];

        hotkeys.setSummary(summary);
        hotkeys.setOnPreferenceClickListener(this);
    }

    private void bindPinchToZoom() {
        // Only a change listener is attached; the switch keeps its own checked state and gets no
        // summary.
        pinchToZoom = (SwitchPreferenceCompat) findPreference(R.string.settings_key_pinch_to_zoom);
        pinchToZoom.setOnPreferenceChangeListener(this);
    }

    private void bindPreventSleep() {
        preventSleep = (SwitchPreferenceCompat) findPreference(R.string.settings_key_prevent_sleep);
        preventSleep.setOnPreferenceChangeListener(this);
    }

    private void saveAppSettings() {
        // Reached only through notifyAppSettingsChanged.
        DependencyContainer.getInstance().getSyncServiceHelper().putAppSettings();
    }

    private void showBellDialog(final Preference preference) {
        BellSettingsDialog.BellSettingsListener listener = new BellSettingsDialog.BellSettingsListener() {
            @Override
            public void onBellSettingsChanged(boolean enable, boolean vibration, boolean sound) {
                // The three flags are written together and applied asynchronously, and the summary
                // below follows the same order as bindBellSettings.
                TermiusStorage.getInstance().getPreferences().edit()
                        .putBoolean("bell_settings", enable)
                        .putBoolean("bell_vibration", vibration)
                        .putBoolean("bell_sound", sound)
                        .apply();
                if (enable) {
                    int bellSettingSummary = vibration & sound ? R.string.settings_bell_vibration_and_sound :
                            vibration ? R.string.settings_bell_vibration :
                                    sound ? R.string.settings_bell_sound : R.string.settings_bell_none;
                    preference.setSummary(bellSettingSummary);
                } else {
                    preference.setSummary(R.string.settings_bell_disabled);
                }
            }
        };

        BellSettingsDialog bellSettingsDialog = new BellSettingsDialog(context);
        bellSettingsDialog.setBellSettingsListener(listener);
        // The listener is set before the dialog is created and shown, so the first change already
        // reaches it.
        bellSettingsDialog.createDialog().show();
    }

    private void showColorSchemePicker(final Preference preference) {
        ColorSchemeListener colorSchemeListener = new ColorSchemeListener() {
            @Override
            public void onColorSchemeChanged(Integer i, String colorSchemeTitle, TypefaceModel typeface) {
                // A null size from the picker keeps the stored one, and an empty title falls back
                // to the stored or default scheme; with size 12 and an empty title the summary
                // becomes "storedScheme/12/typefaceTitle".
                String newFontSize = preference.getSharedPreferences().getString("fontSize", "8");
                if (i != null) {
                    newFontSize = Integer.toString(i);
                }
                String defaultColorSchemeTitle = preferences.getString("color_scheme_settings",
                        TerminalSchemeRegistry.Companion.getDefaultScheme().getName());
                String finalTitle = TextUtils.isEmpty(colorSchemeTitle) ? defaultColorSchemeTitle : colorSchemeTitle;
                String newSummary = String.format("%s/%s/%s", finalTitle, newFontSize, typeface.getTypefaceTitle());
                // The title goes under this preference's own key, alongside "fontSize" and the
                // typeface path under "fontTerminal".
                TermiusStorage.getInstance().getPreferences().edit().putString(preference.getKey(), finalTitle)
                        .putString("fontSize", newFontSize).putString("fontTerminal", typeface.getTypefacePath()).apply();
                preference.setSummary(newSummary);
                // Runs after the new values are applied and hands off to the sync helper.
                notifyAppSettingsChanged(TerminalSettingsCategory.this);
            }
        };

        ColorSchemeSettingsFragment pickerFragment = ColorSchemeSettingsFragment.Companion.newInstanceForSettings();
        // The listener and the current scheme name are passed in before the fragment is committed.
        pickerFragment.onFontSettingsChanged(colorSchemeListener);

        String defaultColorSchemeTitle = preferences.getString("color_scheme_settings",
                TerminalSchemeRegistry.Companion.getDefaultScheme().getName());
        String currentScheme = TerminalSchemeRegistry.getInstance(context).findScheme(defaultColorSchemeTitle).getName();
        pickerFragment.onCurrentColorSchemeChanged(currentScheme);

        fragmentManager.beginTransaction().replace(R.id.content_frame, pickerFragment).addToBackStack(null).commit();
    }

    /**
     * Returning false tells the preference framework not to store the value itself; the branches
     * that need it store it themselves.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String[] valuesArray;
        String[] summariesArray;

        if (preference == hotkeys) {
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();
            ((ListPreference) preference).setValue((String) newValue);

            valuesArray = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
            summariesArray = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array);

            int valueIndex = Arrays.asList(valuesArray).indexOf(newValue);
            String summary = summariesArray[valueIndex];

            hotkeys.setSummary(summary);
        } else if (preference == backBufferSize) {
            // Given the same 50 to 10000 range as the number dialog opened on click.
            applyNumberValue(backBufferSize, newValue, 50, 10000, R.string.settings_summary_format_lines);
        } else if (preference == pinchToZoom) {
            // The switch is set by hand because the method returns false.
            pinchToZoom.setChecked((Boolean) newValue);
        } else if (preference == cursorSpeed) {
            // The new value is written first and then read back, so the summary lookup below sees
            // it; a value missing from the time array shows the third label.
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();
            String currentCursorSpeed = preferences.getString(cursorSpeed.getKey(), "125");
            String[] currentCursorSpeedArray = context.getResources().getStringArray(R.array.cursor_speed);
            String[] currentCursorSpeedKeysArray = context.getResources().getStringArray(R.array.additional_arrow_keys_cursor_speed_time_array);
            List<String> cursorSpeed_list = Arrays.asList(currentCursorSpeedKeysArray);

            int i_this_cursor_speed_time = cursorSpeed_list.indexOf(currentCursorSpeed);
            String current_cursor_speed;
            if (i_this_cursor_speed_time == -1) {
                current_cursor_speed = currentCursorSpeedArray[2];
            } else {
                current_cursor_speed = currentCursorSpeedArray[i_this_cursor_speed_time];
            }
            ((ListPreference) preference).setValue((String) newValue);
            cursorSpeed.setSummary(current_cursor_speed);
            return false;
        } else if (preference == preventSleep) {
            preventSleep.setChecked((Boolean) newValue);
        } else if (preference == autocomplete) {
            // Returns true, so the switch also updates and keeps the value under its own key in
            // addition to "autocompleteEnable".
            preferences.edit().putBoolean("autocompleteEnable", (Boolean) newValue).apply();
            return true;
        }

        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == fontSettings) {
            showColorSchemePicker(preference);
        } else if (preference == backBufferSize) {
            int defaultSize = 1000;
            // Bounds 50 to 10000 with default 1000 match bindBackBufferSize and the change branch,
            // and this object is registered as its change listener.
            NumberPreferenceDialog bufferDialog = new NumberPreferenceDialog(context, preference,
                    R.string.settings_lines, 50, 10000, defaultSize);
            bufferDialog.setChangeListener(this);
            bufferDialog.show();
        } else if (preference == bellSettings) {
            showBellDialog(preference);
        } else if (preference == shortcuts) {
            ShortcutsFragment shortcutsFragment = new ShortcutsFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, shortcutsFragment).addToBackStack(null).commit();
            // Reported after the fragment transaction is committed.
            Analytics.getInstance().reportShortcutsOpened();
        } else if (preference == emulationType) {
            // The default "xterm-256color" matches the one used in bindEmulationType.
            new ListPreferenceDialog(
                    context, preferences, emulationType, context.getResources().getStringArray(R.array.EmulationArrayNew),
                    context.getResources().getStringArray(R.array.EmulationValuesNew), "xterm-256color")
                    .show();
        } else if (preference == hotkeys) {
            String defaultValue = context.getString(R.string.settings_hotkeys_default_value);
            new ListPreferenceDialog(
                    context, preferences, hotkeys,
                    context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array),
                    context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value), defaultValue)
                    .show();
        } else if (preference == cursorSpeed) {
            // The labels, the values and the default "125" are those used by bindCursorSpeed.
            new ListPreferenceDialog(
                    context, preferences, cursorSpeed, context.getResources().getStringArray(R.array.cursor_speed),
                    context.getResources().getStringArray(R.array.additional_arrow_keys_cursor_speed_time_array), "125")
                    .show();

        }

        return false;
    }

    /**
     * Static so the anonymous picker listener can pass in the outer instance.
     */
    static void notifyAppSettingsChanged(TerminalSettingsCategory terminalSettingsCategory) {
        terminalSettingsCategory.saveAppSettings();
    }

    @Override
    public void updateState() {
        // Each bind looks its preference up again and registers its listener again, so calling
        // updateState a second time refreshes every summary from storage.
        bindFontSettings();
        bindEmulationType();
        bindHotkeys();
        bindShortcuts();
        bindBackBufferSize();
        bindBellSettings();
        bindPinchToZoom();
        bindAutocomplete();
        bindCursorSpeed();
        bindPreventSleep();
    }
}
