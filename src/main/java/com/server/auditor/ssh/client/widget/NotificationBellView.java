/*
 * Bell icon whose drawable reflects a notification level string; its binding is inflated once in
 * the constructor and used by every later update.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;

import app.binding.NotificationBellBinding;

public final class NotificationBellView extends ConstraintLayout {

    private NotificationBellBinding binding;

    public NotificationBellView(Context context) {
        this(context, null);
    }

    public NotificationBellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationBellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.binding = NotificationBellBinding.inflate(LayoutInflater.from(context), this, true);
    }

    /**
     * Throws IllegalStateException when the binding is null; it is normally set in the
     * constructor.
     */
    private final NotificationBellBinding getBinding() {
        NotificationBellBinding notificationBellBinding = this.binding;
        if (notificationBellBinding != null) {
            return notificationBellBinding;
        }
        throw new IllegalStateException();
    }

    /**
     * "medium" and "critical" select the dotted bells, and any other value, including null, gets
     * the plain bell. Every branch also sets the view to VISIBLE (0), so this call undoes an
     * earlier hide.
     */
    public final void setBellType(String bellType) {
        if ("medium".equals(bellType)) {
            getBinding().bellIcon.setImageResource(R.drawable.ic_notification_bell_medium_dot);
            setVisibility(0);
        } else if ("critical".equals(bellType)) {
            getBinding().bellIcon.setImageResource(R.drawable.ic_notification_bell_critical_dot);
            setVisibility(0);
        } else {
            getBinding().bellIcon.setImageResource(R.drawable.ic_notification_bell);
            setVisibility(0);
        }
    }
}
