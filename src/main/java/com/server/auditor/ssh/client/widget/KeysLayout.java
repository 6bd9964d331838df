/*
 * Row of four terminal extra keys inflated from a layout that the KeysLayout styleable can
 * override. Callers set the style and touch listener first, and then setKeyLabels configures each
 * key. pressKey and setButtonState find keys by the name stored in their tag.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyButtons;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import keyboard.KeyButtonData;

public class KeysLayout extends LinearLayout {
    private String buttonsStyle;
    /**
     * Always four entries, key1 to key4 from the inflated layout.
     */
    private KeyTextView keyViews[];
    private OnTouchListener touchListener;

    public KeysLayout(Context context) {
        this(context, null);
    }

    public KeysLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeysLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.KeysLayout, 0, 0);

        int layoutResId;

        try {
            // Reads index 0 of the styleable and falls back to the default key group layout; the
            // finally block recycles the array even if the lookup throws.
            layoutResId = a.getResourceId(
                    0,
                    R.layout.additional_key_group);
        } finally {
            a.recycle();
        }

        View.inflate(context, layoutResId, this);

        keyViews = new KeyTextView[] {
                findViewById(R.id.key1),
                findViewById(R.id.key2),
                findViewById(R.id.key3),
                findViewById(R.id.key4)
        };
    }

    private void resetKeys() {
        for (KeyTextView v : keyViews) {
            KeyButtons.reset(v);
        }
    }

    /**
     * Every key whose tag name matches is pressed, so duplicate names press several keys; a key
     * without a KeyButtonData tag makes the cast fail.
     */
    public void pressKey(String keyName) {
        for (KeyTextView v : keyViews) {
            KeyButtonData data = (KeyButtonData) v.getTag();
            if (data.name.equals(keyName)) {
                v.press();
            }
        }
    }

    public void setOnAdditionalKeysClickListener(OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Labels and icon ids pair by index, so more than four labels, or fewer icon ids than labels,
     * throws ArrayIndexOutOfBoundsException. The listener is read here, so setting it later does
     * not reach keys that are already set up.
     */
    public void setKeyLabels(String[] labels, int[] keyIconResIds) {
        for (int i = 0; i < labels.length; ++i) {
            KeyTextView v = keyViews[i];
            KeyButtons.setup(buttonsStyle, v, labels[i], keyIconResIds[i]);
            v.setOnTouchListener(touchListener);
        }
    }

    public void setKeysLayoutParams(LinearLayout.LayoutParams params) {
        for (KeyTextView v : keyViews) {
            v.setLayoutParams(params);
        }
    }

    public void setButtonState(String keyName, KeyTextView.KeyState state) {
        for (KeyTextView v : keyViews) {
            KeyButtonData data = (KeyButtonData) v.getTag();
            if (data.name.equals(keyName)) {
                v.setState(state);
            }
        }
    }

    /**
     * Stores the style for later setKeyLabels calls and resets all four keys immediately.
     */
    public void setButtonsStyle(String buttonsStyle) {
        this.buttonsStyle = buttonsStyle;
        resetKeys();
    }
}
