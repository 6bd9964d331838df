/*
 * Decorative container that inflates the narrow cropped circle gradient layout into itself on
 * construction and holds no state; the shorter constructors supply null attributes and a zero
 * default style.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;

public final class NarrowCroppedCircleGradientView extends ConstraintLayout {

    public NarrowCroppedCircleGradientView(Context context) {
        this(context, null);
    }

    public NarrowCroppedCircleGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NarrowCroppedCircleGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Using this view as root attaches the inflated layout directly as its children.
        LayoutInflater.from(context).inflate(R.layout.narrow_cropped_circle_gradient, this);
    }
}
