package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import editorui.ColorSchemeActionsListener;

/**
 * The colour scheme row of an SSH or Telnet section: the scheme in use and, when it comes from a group,
 * the title telling so. A tap is handed to the section's listener.
 */
public class ColorSchemeEditorLayout extends LinearLayout {
    private final TextView colorSchemeText;
    private final TextView inheritedText;
    private ColorSchemeActionsListener colorSchemeActionsListener;

    public ColorSchemeEditorLayout(Context context) {
        this(context, null);
    }

    public ColorSchemeEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        TextView label = new TextView(context);
        label.setText(R.string.color_settings_dialog_title);
        addView(label);
        colorSchemeText = new TextView(context);
        addView(colorSchemeText);
        inheritedText = new TextView(context);
        inheritedText.setVisibility(View.GONE);
        addView(inheritedText);
        setOnClickListener(view -> {
            if (colorSchemeActionsListener != null) {
                colorSchemeActionsListener.onColorSchemeClicked();
            }
        });
    }

    /**
     * The row reads the same in the host and the group editor: each passes the title of where its value
     * comes from.
     */
    public void setIsGroupEditor(boolean isGroupEditor) {
    }

    public void setColorSchemeActionsListener(ColorSchemeActionsListener listener) {
        colorSchemeActionsListener = listener;
    }

    /**
     * A null inheritedTitle hides the inherited line: the scheme is the config's own or the default.
     */
    public void setColorSchemeName(String colorSchemeName, String inheritedTitle) {
        colorSchemeText.setText(colorSchemeName);
        inheritedText.setText(inheritedTitle);
        inheritedText.setVisibility(inheritedTitle == null ? View.GONE : View.VISIBLE);
    }
}
