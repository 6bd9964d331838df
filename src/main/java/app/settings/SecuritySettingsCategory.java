/*
 * Binds the lock preferences each time updateState runs and routes all their clicks through this
 * one listener. The PIN, pattern and turn-off entries open PinScreenActivity with an action naming
 * the mode, so the lock screen does the work. The timeout entry opens a single-choice dialog that
 * writes straight to the key-value storage. Lock state is read from the app storage and
 * PinScreenViewModel on every update, and the biometric, timeout and turn-off entries are enabled
 * only while a lock is set.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.pincode.PinScreenViewModel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import applock.BiometricPermissionsRepository;
import applock.BiometricUnlockAvailability;
import applock.BiometricUnlockPreferenceRepository;
import storage.KeyValueStorage;

/**
 * The app lock: set a PIN or a pattern on the lock screen, choose after how long in the background
 * the app locks, let a set lock be opened with biometrics where the device allows it, and turn the
 * lock off once the lock screen has confirmed it.
 */
public class SecuritySettingsCategory extends BasePreferenceCategory implements Preference.OnPreferenceClickListener {

    /**
     * These are looked up again on each updateState, and onPreferenceClick tells them apart by
     * reference, so updateState must have run before any click.
     */
    private Preference pinPreference;
    private Preference patternPreference;
    private SwitchPreferenceCompat biometricPreference;
    private Preference timeoutPreference;
    private Preference lockOffPreference;

    public SecuritySettingsCategory(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    @Override
    public void updateState() {
        pinPreference = findPreference(R.string.settings_key_pin_code);
        patternPreference = findPreference(R.string.settings_key_lock_pattern);
        biometricPreference = (SwitchPreferenceCompat) findPreference(R.string.settings_key_biometric_unlock);
        timeoutPreference = findPreference(R.string.settings_key_lock_timeout);
        lockOffPreference = findPreference(R.string.settings_key_lock_off);
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        boolean locked = TermiusStorage.getInstance().isPinEnabled();
        boolean pattern = PinScreenViewModel.isPatternStored(storage);
        // A stored pattern also counts as a lock. PIN therefore reads as on only when a lock is
        // set and no pattern is stored; with a pattern, PIN shows off and pattern shows on.
        pinPreference.setSummary(locked && !pattern ? R.string.settings_lock_on : R.string.settings_lock_off);
        patternPreference.setSummary(pattern ? R.string.settings_lock_on : R.string.settings_lock_off);
        BiometricUnlockPreferenceRepository biometricUnlock = new BiometricUnlockPreferenceRepository(storage);
        // Hidden where the device or its permissions do not support biometric unlock.
        biometricPreference.setVisible(new BiometricUnlockAvailability(new BiometricPermissionsRepository(Build.VERSION.SDK_INT),
                biometricUnlock, BiometricManager.from(context)).isBiometricUnlockSupported());
        // Stays visible but disabled while no lock is set.
        biometricPreference.setEnabled(locked);
        biometricPreference.setChecked(biometricUnlock.isBiometricUnlockEnabled());
        biometricPreference.setOnPreferenceChangeListener((preference, enabled) -> {
            biometricUnlock.setBiometricUnlockEnabled((Boolean) enabled);
            return true;
        });
        // Shows the entry matching the stored timeout, or the first entry when the stored value
        // matches none.
        timeoutPreference.setSummary(timeoutEntries()[timeoutIndex(storage)]);
        timeoutPreference.setEnabled(locked);
        lockOffPreference.setEnabled(locked);
        pinPreference.setOnPreferenceClickListener(this);
        patternPreference.setOnPreferenceClickListener(this);
        timeoutPreference.setOnPreferenceClickListener(this);
        lockOffPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == pinPreference) {
            openLockScreen(PinScreenViewModel.ACTION_SET_PIN);
        } else if (preference == patternPreference) {
            openLockScreen(PinScreenViewModel.ACTION_SET_PATTERN);
        } else if (preference == lockOffPreference) {
            openLockScreen(PinScreenViewModel.ACTION_DISABLE);
        } else if (preference == timeoutPreference) {
            chooseTimeout();
        }
        // Every click is consumed, including one from a preference that none of the branches name.
        return true;
    }

    private void openLockScreen(String action) {
        // The intent action tells the lock screen which flow to run.
        context.startActivity(new Intent(context, PinScreenActivity.class).setAction(action));
    }

    /**
     * The timeout is stored in minutes, as PinLockManager reads it; 31 stands for "never".
     */
    private void chooseTimeout() {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        String[] values = timeoutValues();
        new AlertDialog.Builder(context)
                .setTitle(timeoutPreference.getTitle())
                .setSingleChoiceItems(timeoutEntries(), timeoutIndex(storage), (dialog, which) -> {
                    // Written as the UTF-8 bytes of the chosen value string, the same form
                    // timeoutIndex decodes.
                    storage.put(PinScreenViewModel.TIMEOUT_KEY, values[which].getBytes(StandardCharsets.UTF_8));
                    timeoutPreference.setSummary(timeoutEntries()[which]);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private int timeoutIndex(KeyValueStorage storage) {
        String stored = new String(storage.get(PinScreenViewModel.TIMEOUT_KEY, "0".getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        // indexOf gives -1 for a stored value that is missing from the values array. The clamp
        // turns that into 0, so the dialog and the summary fall back to the first entry instead of
        // failing.
        return Math.max(0, Arrays.asList(timeoutValues()).indexOf(stored));
    }

    private String[] timeoutEntries() {
        // Entries and values are read from resources on each call and are matched by index, so the
        // two arrays must keep the same length and order.
        return context.getResources().getStringArray(R.array.lock_timeout_entries);
    }

    private String[] timeoutValues() {
        return context.getResources().getStringArray(R.array.lock_timeout_values);
    }
}
