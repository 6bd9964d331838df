package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The bar of a team member's row on the multi-key screen: the share of the member's devices that
 * sent their public key.
 */
public class KeysProgressBar extends ProgressBar {

    private static final int MAX = 100;

    public KeysProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(MAX);
    }

    /**
     * linear: the bar shows how far it is; otherwise it runs without end.
     */
    public void setLinearProgress(boolean linear) {
        setIndeterminate(!linear);
    }

    /**
     * The share done, from 0 to 1, shown at once without animation.
     */
    public void setInstantProgress(float progress) {
        setProgress(Math.round(progress * MAX), false);
    }
}
