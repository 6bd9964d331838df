package com.server.auditor.ssh.client.fragments.hostngroups;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Selection mark of a list row. A tap does not flip it by itself: the row's listener decides and
 * sets the state. Rows rebound while scrolling set their state without the check animation.
 */
public class SwivelCheckView extends AppCompatCheckBox {

    public SwivelCheckView(Context context) {
        super(context);
    }

    public SwivelCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
