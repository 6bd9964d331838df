package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;
import com.google.android.material.progressindicator.IndeterminateDrawable;
import com.server.auditor.ssh.client.R;

/**
 * A button that shows the progress of the action it started: a spinning indicator while the action
 * runs, a check mark when it is done. It takes no taps in either state.
 */
public class ProgressButton extends MaterialButton {

    public enum ButtonState {
        Default,
        Indeterminate,
        Complete
    }

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultButtonState() {
        setIcon(null);
        setEnabled(true);
    }

    public void setIndeterminateButtonState() {
        setIconGravity(ICON_GRAVITY_TEXT_START);
        setIcon(IndeterminateDrawable.createCircularDrawable(getContext(),
                new CircularProgressIndicatorSpec(getContext(), null)));
        setEnabled(false);
    }

    public void setCompleteButtonState() {
        setIconGravity(ICON_GRAVITY_TEXT_START);
        setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_sftp_check));
        setEnabled(false);
    }
}
