package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import editorui.CharsetActionsListener;

/**
 * The charset row of an SSH or Telnet section: the charset in use and, when it comes from a group, the
 * title telling so. A tap is handed to the section's listener.
 */
public class CharsetEditorLayout extends LinearLayout {
    private final TextView charsetText;
    private final TextView inheritedText;
    private CharsetActionsListener charsetActionsListener;

    public CharsetEditorLayout(Context context) {
        this(context, null);
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        TextView label = new TextView(context);
        label.setText(R.string.select_charset);
        addView(label);
        charsetText = new TextView(context);
        addView(charsetText);
        inheritedText = new TextView(context);
        inheritedText.setVisibility(View.GONE);
        addView(inheritedText);
        setOnClickListener(view -> {
            if (charsetActionsListener != null) {
                charsetActionsListener.onCharsetClicked();
            }
        });
    }

    public void setCharsetActionsListener(CharsetActionsListener listener) {
        charsetActionsListener = listener;
    }

    /**
     * A null inheritedTitle hides the inherited line: the charset is the config's own or the default.
     */
    public void setCharsetForUI(String charset, String inheritedTitle) {
        charsetText.setText(charset);
        inheritedText.setText(inheritedTitle);
        inheritedText.setVisibility(inheritedTitle == null ? View.GONE : View.VISIBLE);
    }
}
