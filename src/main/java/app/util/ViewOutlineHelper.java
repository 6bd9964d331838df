/*
 * Clips views to a rounded rectangle or an oval. Each setter installs a ViewOutlineProvider that
 * computes the shape from the view's measured size whenever the outline is requested, and then
 * turns on clipping to that outline.
 */
package app.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public abstract class ViewOutlineHelper {
    public static final void setRoundedOutline(View target, final float radius) {
        ViewOutlineProvider provider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle spans the full measured size with corner radius radius, read when
                // the outline is requested rather than when the provider is set.
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), radius);
            }
        };
        target.setOutlineProvider((ViewOutlineProvider)provider);
        target.setClipToOutline(true);
    }

    public static void setCircularOutlineDefault(View view, int padding, int mask, Object object) {
        // Bit 1 of mask marks padding as omitted, so it defaults to 0.
        if ((1 & mask) != 0) {
            padding = 0;
        }
        ViewOutlineHelper.setCircularOutline(view, padding);
    }

    public static final void setCircularOutline(View target, final int padding) {
        ViewOutlineProvider provider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Padding insets all four sides: a 100×100 view with padding 10 gets an oval from
                // 10 to 90 on both axes.
                outline.setOval(padding, padding, view.getMeasuredWidth() - padding, view.getMeasuredHeight() - padding);
            }
        };
        target.setOutlineProvider((ViewOutlineProvider)provider);
        target.setClipToOutline(true);
    }
}
