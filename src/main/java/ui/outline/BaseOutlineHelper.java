package ui.outline;

import android.graphics.RectF;
import android.view.View;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * What an outline helper clips by: the shape, the view's bounds, whether clipping is on and whether
 * a compat shadow is drawn.
 */
abstract class BaseOutlineHelper {
    ShapeAppearanceModel shapeAppearance;
    RectF bounds = new RectF();
    boolean enabled = false;
    boolean compatShadow = false;

    abstract void updateOutline(View view);

    abstract boolean needsClipFallback();
}
