/*
 * Image view that replays its illustration on request. An Animatable drawable is restarted. Any
 * other drawable is scaled up to full size around its centre.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Illustration that plays on demand: an animated drawable is started, any other drawable grows
 * in from its centre.
 */
public class AnimatedIconView extends AppCompatImageView {

    private static final long DURATION_MS = 300L;

    public AnimatedIconView(Context context) {
        super(context);
    }

    public AnimatedIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        Drawable drawable = getDrawable();
        // Stopping first means a drawable that is already running starts again from its first
        // frame.
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            animatable.stop();
            animatable.start();
            return;
        }
        // Grows from 80% to full size over 300 ms, pivoting at half its own width and height, so
        // it expands from the centre.
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION_MS);
        startAnimation(animation);
    }
}
