package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * The port field of a config editor; its hint is the port used when it is empty, with the group
 * that port comes from.
 */
public class ConfigPortEditorLayout extends LinearLayout {

    private final TextView label;
    private final EditText portInput;
    private final TextView inheritedView;

    public ConfigPortEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.config_port_editor, this, true);
        label = findViewById(R.id.config_port_label);
        portInput = findViewById(R.id.config_port_input);
        inheritedView = findViewById(R.id.config_port_inherited);
    }

    public void setPortLabel(int labelResId) {
        label.setText(labelResId);
    }

    /**
     * The field takes input when enabled, under the given view id.
     */
    public void setupEditText(boolean enabled, int editTextId) {
        portInput.setId(editTextId);
        portInput.setEnabled(enabled);
    }

    public void setHint(String hint) {
        portInput.setHint(hint);
    }

    public String getHint() {
        return portInput.getHint() != null ? portInput.getHint().toString() : null;
    }

    /**
     * The typed port; null when the field is empty.
     */
    public String getPort() {
        String port = portInput.getText().toString().trim();
        return TextUtils.isEmpty(port) ? null : port;
    }

    public void setPort(String port) {
        portInput.setText(port);
    }

    public void setError(String error) {
        portInput.setError(error);
    }

    public void setInheritGroupTitle(String groupTitle) {
        if (groupTitle == null) {
            inheritedView.setVisibility(GONE);
        } else {
            inheritedView.setText(getContext().getString(R.string.config_port_inherited, groupTitle));
            inheritedView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        portInput.setEnabled(enabled);
    }
}
