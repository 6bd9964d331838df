/*
 * Binds an on/off switch for agent forwarding to a Properties value and reports user changes
 * through its Callback. setAgentForwardingEditorLayoutProperties sets the switch while the binding
 * flag is raised, so only user changes reach the callback. A change while the row is locked asks
 * for an upgrade instead of reporting the value.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;

import com.server.auditor.ssh.client.R;

/**
 * The agent forwarding switch; a group that turns it on shows here while the host sets nothing.
 */
public class AgentForwardingEditorLayout extends EditorRowLayout {

    public interface Callback {
        void onUpgradeRequired();

        void onPropertiesChanged(Properties properties);
    }

    public static final class State {
        public final boolean useAgentForwarding;
        public final String inheritedValue;

        public State(boolean useAgentForwarding, String inheritedValue) {
            this.useAgentForwarding = useAgentForwarding;
            this.inheritedValue = inheritedValue;
        }
    }

    public static final class Properties {
        public final boolean enabled;
        public final State state;

        public Properties(boolean enabled, State state) {
            this.enabled = enabled;
            this.state = state;
        }
    }

    private Callback callback;
    private State state;
    /**
     * True only while the switch is set from code, so its listener ignores that change.
     */
    private boolean binding;

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.agent_forwarding_title);
        valueView.setVisibility(GONE);
        switchView.setVisibility(VISIBLE);
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            if (binding || callback == null) {
                return;
            }
            if (isLocked()) {
                callback.onUpgradeRequired();
            } else {
                // The new value goes out with the state that was last bound, unchanged.
                callback.onPropertiesChanged(new Properties(isChecked, state));
            }
        });
    }

    public void setAgentForwardingEditorLayoutCallback(Callback callback) {
        this.callback = callback;
    }

    public void setAgentForwardingEditorLayoutProperties(Properties properties) {
        state = properties.state;
        binding = true;
        switchView.setChecked(properties.enabled);
        binding = false;
        // The inherited "on" line shows only when this config's switch is off and the bound state
        // has agent forwarding on, and inheritedValue is passed as the group title. For example,
        // enabled false with useAgentForwarding true shows the line, and enabled true hides it.
        showInherited(!properties.enabled && state != null && state.useAgentForwarding
                ? getContext().getString(R.string.editor_row_on) : null, state != null ? state.inheritedValue : null);
    }

    @Override
    protected void onUpgradeRequired() {
        if (callback != null) {
            callback.onUpgradeRequired();
        }
    }

    @Override
    protected void onRowClicked() {
        // Toggling fires the switch listener, so a row tap is reported like a tap on the switch;
        // the base class sends taps on a locked row to onUpgradeRequired instead.
        switchView.toggle();
    }
}
