package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An icon button of a screen's own action bar; a press shows the theme's borderless, oval ripple.
 */
public class ToolbarImageButtonWithOvalRipple extends AppCompatImageButton {

    public ToolbarImageButtonWithOvalRipple(Context context) {
        this(context, null);
    }

    public ToolbarImageButtonWithOvalRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue ripple = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true);
        setBackgroundResource(ripple.resourceId);
    }
}
