/*
 * A vertical view for a host's Mosh settings: a switch, a server command field shown only while
 * the switch is on, and a learn-more link passed on to the callback. setMoshEditorProperties fills
 * the views from a Properties, and getMoshProperties reads them back.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.server.auditor.ssh.client.R;

/**
 * Mosh: the switch, the server command, the group's values while the host sets none, and a link
 * to learn about Mosh.
 */
public class MoshEditorLayout extends LinearLayout {

    public interface Callback {
        void onLearnMoreClicked();
    }

    public static final class State {
        public final boolean useMosh;
        public final String serverCommand;
        public final String inheritedValue;

        public State(boolean useMosh, String serverCommand, String inheritedValue) {
            this.useMosh = useMosh;
            this.serverCommand = serverCommand;
            this.inheritedValue = inheritedValue;
        }
    }

    public static final class Properties {
        public final boolean useMosh;
        public final String serverCommand;
        public final State state;

        public Properties(boolean useMosh, String serverCommand, State state) {
            this.useMosh = useMosh;
            this.serverCommand = serverCommand;
            this.state = state;
        }
    }

    private final SwitchCompat moshSwitch;
    private final EditText commandInput;
    private Callback callback;

    public MoshEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is inflated into this view itself, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.mosh_editor, this, true);
        moshSwitch = findViewById(R.id.mosh_switch);
        commandInput = findViewById(R.id.mosh_server_command);
        TextView learnMore = findViewById(R.id.mosh_learn_more);
        // The callback is read at tap time, so one set later by setOnMoshEditorCallback still gets
        // the taps.
        learnMore.setOnClickListener(v -> {
            if (callback != null) {
                callback.onLearnMoreClicked();
            }
        });
        // Keeps the field tied to the switch when the user toggles it; setMoshEditorProperties
        // also sets visibility directly, because setChecked with an unchanged value does not fire
        // this listener.
        moshSwitch.setOnCheckedChangeListener((button, isChecked) ->
                commandInput.setVisibility(isChecked ? VISIBLE : GONE));
    }

    public void setOnMoshEditorCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMoshEditorProperties(Properties properties) {
        moshSwitch.setChecked(properties.useMosh);
        commandInput.setVisibility(properties.useMosh ? VISIBLE : GONE);
        commandInput.setText(properties.serverCommand);
        State state = properties.state;
        // A State with server command "mosh-server new" shows that text as the hint; a null State,
        // or a null or empty command, shows the mosh_server_command_hint string.
        commandInput.setHint(state != null && !TextUtils.isEmpty(state.serverCommand)
                ? state.serverCommand : getContext().getString(R.string.mosh_server_command_hint));
    }

    public Properties getMoshProperties() {
        // Trimmed, so "  " and "" both come back as a null command; the returned Properties has no
        // State.
        String command = commandInput.getText().toString().trim();
        return new Properties(moshSwitch.isChecked(), command.isEmpty() ? null : command, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling this layout does not disable its children, so the switch and field are set
        // too.
        super.setEnabled(enabled);
        moshSwitch.setEnabled(enabled);
        commandInput.setEnabled(enabled);
    }
}
