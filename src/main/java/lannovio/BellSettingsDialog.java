/*
 * Reads the three bell flags from the shared preferences, lets the user toggle them in a
 * multi-choice alert dialog, and passes the result to a listener only on OK. Toggles live in an
 * array made by each createDialog call, so Cancel discards them, and nothing here writes the
 * preferences back.
 */
package lannovio;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * The terminal bell options: the bell itself, vibration and sound, each on or off. The stored
 * flags are shown checked; OK hands the three choices to the listener.
 */
public class BellSettingsDialog {

    public interface BellSettingsListener {
        void onBellSettingsChanged(boolean enable, boolean vibration, boolean sound);
    }

    private final Context context;
    /**
     * May stay null or be set after createDialog, because the OK handler reads this field only
     * when it is clicked.
     */
    private BellSettingsListener listener;

    public BellSettingsDialog(Context context) {
        this.context = context;
    }

    public void setBellSettingsListener(BellSettingsListener listener) {
        this.listener = listener;
    }

    public Dialog createDialog() {
        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
        // A missing key reads as true. Index 0, 1 and 2 are bell, vibration and sound, in the same
        // order as the option items and the listener arguments.
        final boolean[] checked = {
                preferences.getBoolean("bell_settings", true),
                preferences.getBoolean("bell_vibration", true),
                preferences.getBoolean("bell_sound", true)
        };
        return new AlertDialog.Builder(context)
                .setTitle(R.string.settings_bell_title)
                .setMultiChoiceItems(R.array.settings_bell_options, checked,
                        (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onBellSettingsChanged(checked[0], checked[1], checked[2]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
