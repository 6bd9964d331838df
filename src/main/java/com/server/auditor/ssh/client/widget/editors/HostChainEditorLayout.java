package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import editorstate.EditorState;
import xk.EditorStateListener;

/**
 * The host chain row of the SSH section: the title and the chain's hosts, or the hint "No jump
 * hosts". A click asks the callback to open the chain editor, or to upgrade while the row is
 * locked; a disabled row ignores clicks.
 */
public class HostChainEditorLayout extends LinearLayout implements EditorStateListener {

    public interface Callback {
        void onUpgradeRequired();

        void onEditClicked();
    }

    private final TextView headerText;
    private Callback callback;
    private EditorState state = EditorState.Enabled.INSTANCE;

    public HostChainEditorLayout(Context context) {
        this(context, null);
    }

    public HostChainEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        TextView titleText = new TextView(context);
        titleText.setText(R.string.host_chain_title);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerText = new TextView(context);
        headerText.setHint(R.string.host_chain_hint);
        addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> onClicked());
    }

    public void setOnHostChainEditorCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The header of this config's own chain; an empty one shows the hint.
     */
    public void setHeader(String header) {
        headerText.setText(header);
    }

    /**
     * The header of the chain this config takes from its group, with the group's title.
     */
    public void setInheritedHeader(String header, String groupTitle) {
        headerText.setText(getContext().getString(R.string.host_chain_inherited, header, groupTitle));
    }

    @Override
    public void setState(EditorState state) {
        this.state = state;
        setEnabled(!(state instanceof EditorState.Disabled));
    }

    private void onClicked() {
        if (callback == null || !isEnabled()) {
            return;
        }
        if (state instanceof EditorState.Locked) {
            callback.onUpgradeRequired();
        } else {
            callback.onEditClicked();
        }
    }
}
