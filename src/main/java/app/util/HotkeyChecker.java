/*
 * Decides whether a key event counts as a terminal hotkey under the user's saved setting. The
 * saved preference string is looked up in the resource array of allowed values, and its position
 * selects the modifier rule.
 */
package app.util;

import android.content.Context;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.Arrays;

public abstract class HotkeyChecker {
    public static boolean isTerminalHotkeyPressed(KeyEvent event) {
        Context context = TermiusApplication.getInstance();

        String hotkeySettingKey = context.getString(R.string.settings_key_hotkeys_settings);
        String defaultHotkeySettingValue = context.getString(R.string.settings_hotkeys_default_value);
        String savedHotkeySetting = TermiusStorage.getInstance().getPreferences().getString(hotkeySettingKey, defaultHotkeySettingValue);

        String[] hotkeysSettingsValues = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
        String settingValue = savedHotkeySetting;
        // A saved value missing from the array gives -1, which is treated as index 0, the case
        // that never matches.
        final int index = Arrays.asList(hotkeysSettingsValues).indexOf(settingValue);
        switch (index != -1? index : 0) {
            case 0:
                return false;
            // Index 1 requires Ctrl without Shift, and index 2 requires Ctrl with Shift; Alt must
            // be up in both cases.
            case 1:
                return event.isCtrlPressed()
                        && !event.isShiftPressed()
                        && !event.isAltPressed();
            case 2:
                return event.isCtrlPressed()
                        && event.isShiftPressed()
                        && !event.isAltPressed();
            // Any position past 2 returns false.
            default:
                return false;
        }
    }
}
