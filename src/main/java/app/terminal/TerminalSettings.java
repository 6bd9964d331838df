/*
 * Snapshot of terminal input and bell preferences read once from a key-value repository at
 * construction: hardware button and shake actions, a shake threshold derived from the stored
 * sensitivity, sleep prevention and bell options. Later preference changes are only picked up by a
 * new instance.
 */
package app.terminal;

import l6.ButtonAction;
import app.di.KeyValueRepository;

public class TerminalSettings {
    private ButtonAction volumeUpAction;
    private ButtonAction volumeDownAction;
    private ButtonAction shakeAction;
    private double shakeSensitivity;
    private boolean preventSleeping;
    private boolean additionalPopupShowing;
    private String terminalTabsSettings;
    private String terminalStyle;
    private boolean bellSettings = false;
    private boolean bellVibration = false;
    private boolean bellSound = false;

    public TerminalSettings(KeyValueRepository sharedPreferencesRepository) {
        KeyValueRepository preferences = sharedPreferencesRepository;
        // Each button action is built from its stored string, with "Disabled" when the key is
        // absent.
        this.volumeUpAction = new ButtonAction(preferences.getString("volumeUp", "Disabled"));
        this.volumeDownAction = new ButtonAction(preferences.getString("volumeDown", "Disabled"));
        this.shakeAction = new ButtonAction(preferences.getString("shake_action", "Disabled"));

        double shakeSensitivity = (double) preferences.getInt("shake_sensitivity", 50);
        // Values below 1 are raised to 1, capping the derived threshold at (101 - 1 + 20) / 100 *
        // 5.4 = 6.48.
        if (shakeSensitivity < 1.0d) {
            shakeSensitivity = 1.0d;
        }
        // Higher preference values give a lower threshold, i.e. a more sensitive shake detection
        double actualShakeSens = (101.0d - shakeSensitivity + 20.0d) / 100.0d * 5.4d;
        // The default of 50 gives (101 - 50 + 20) / 100 * 5.4 = 3.834, and 100 gives 1.134.
        this.shakeSensitivity = actualShakeSens;

        this.preventSleeping = preferences.getBoolean("preventSleeping", false);
        this.additionalPopupShowing = preferences.getBoolean("additional_popup_showing_settings", true);
        // The bell flags default to true when unset, replacing the false field initializers.
        this.bellSettings = preferences.getBoolean("bell_settings", true);
        this.bellVibration = preferences.getBoolean("bell_vibration", true);
        this.bellSound = preferences.getBoolean("bell_sound", true);
        this.terminalTabsSettings = preferences.getString("terminal_tabs_settings", "show_always");
        this.terminalStyle = preferences.getString("terminal_style_setting", "Material Light");
    }

    public ButtonAction getShakeAction() {
        return this.shakeAction;
    }

    public double getShakeSensitivity() {
        return this.shakeSensitivity;
    }

    public ButtonAction getVolumeDownAction() {
        return this.volumeDownAction;
    }

    public ButtonAction getVolumeUpAction() {
        return this.volumeUpAction;
    }

    public boolean getBellSettings() {
        return this.bellSettings;
    }

    public boolean getPreventSleeping() {
        return this.preventSleeping;
    }

    public boolean getBellSound() {
        return this.bellSound;
    }

    public boolean getBellVibration() {
        return this.bellVibration;
    }
}
