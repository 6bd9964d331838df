package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A key of the terminal's additional keys. It can show a press made for it, and it marks a key
 * that is on, such as a modifier waiting for the next key.
 */
public class KeyTextView extends AppCompatTextView {

    public enum KeyState {
        NORMAL,
        ACTIVE
    }

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the key pressed for as long as a tap does.
     */
    public void press() {
        setPressed(true);
        postDelayed(() -> setPressed(false), ViewConfiguration.getPressedStateDuration());
    }

    public void setState(KeyState state) {
        setActivated(state == KeyState.ACTIVE);
    }
}
