package prefs;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Asks for a whole number in min..max for a plain preference, starting from the stored value,
 * and hands the number typed to the change listener.
 */
public class NumberPreferenceDialog {

    private final Context context;
    private final Preference preference;
    private final int unitResId;
    private final int min;
    private final int max;
    private final int defaultValue;
    private Preference.OnPreferenceChangeListener changeListener;

    public NumberPreferenceDialog(Context context, Preference preference, int unitResId,
                                  int min, int max, int defaultValue) {
        this.context = context;
        this.preference = preference;
        this.unitResId = unitResId;
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
    }

    public void setChangeListener(Preference.OnPreferenceChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void show() {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // No more digits than max has, so what is typed always reads as an int.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf(max).length())});
        input.setHint(String.format("%s (%d-%d)", context.getString(unitResId), min, max));
        input.setText(TermiusStorage.getInstance().getPreferences()
                .getString(preference.getKey(), String.valueOf(defaultValue)));
        new AlertDialog.Builder(context)
                .setTitle(preference.getTitle())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String typed = input.getText().toString();
                    // An empty field keeps the stored value.
                    if (!typed.isEmpty() && changeListener != null) {
                        changeListener.onPreferenceChange(preference, typed);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
