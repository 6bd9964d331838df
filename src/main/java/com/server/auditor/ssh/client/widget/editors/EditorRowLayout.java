package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.server.auditor.ssh.client.R;

import editorstate.EditorState;
import xk.EditorStateListener;

/**
 * A row of a config editor: a title, the value, where an inherited value comes from, and, as the
 * editor needs, a switch or a clear button. While locked, the row offers the upgrade and a tap
 * asks for it; while disabled, it takes no input.
 */
public abstract class EditorRowLayout extends LinearLayout implements EditorStateListener {

    protected final TextView valueView;
    protected final TextView inheritedView;
    protected final TextView clearView;
    protected final SwitchCompat switchView;
    private final TextView upgradeView;
    private boolean locked;

    protected EditorRowLayout(Context context, AttributeSet attrs, int titleResId) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setBackgroundResource(R.drawable.list_item_background);
        LayoutInflater.from(context).inflate(R.layout.editor_row, this, true);
        ((TextView) findViewById(R.id.editor_row_title)).setText(titleResId);
        valueView = findViewById(R.id.editor_row_value);
        inheritedView = findViewById(R.id.editor_row_inherited);
        clearView = findViewById(R.id.editor_row_clear);
        switchView = findViewById(R.id.editor_row_switch);
        upgradeView = findViewById(R.id.editor_row_upgrade);
        setOnClickListener(v -> {
            if (locked) {
                onUpgradeRequired();
            } else {
                onRowClicked();
            }
        });
        clearView.setOnClickListener(v -> onClearClicked());
    }

    protected abstract void onUpgradeRequired();

    protected void onRowClicked() {
    }

    protected void onClearClicked() {
    }

    protected boolean isLocked() {
        return locked;
    }

    /**
     * Shows where the value would come from when this config sets none; null hides the line.
     */
    protected void showInherited(String inheritedValue, String groupTitle) {
        if (inheritedValue == null) {
            inheritedView.setVisibility(GONE);
        } else {
            inheritedView.setText(getContext().getString(R.string.editor_row_inherited, inheritedValue,
                    groupTitle != null ? groupTitle : ""));
            inheritedView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
        clearView.setEnabled(enabled);
    }

    @Override
    public void setState(EditorState state) {
        locked = state instanceof EditorState.Locked;
        upgradeView.setVisibility(locked ? VISIBLE : GONE);
        setEnabled(!(state instanceof EditorState.Disabled));
    }
}
