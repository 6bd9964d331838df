/*
 * Decides whether a view can be clipped through its outline and supplies that outline.
 * updateOutline first takes the top-left corner size as the radius. It accepts the shape if it is
 * a round rect over the current bounds; otherwise, for a shape whose corners are all rounded and
 * whose square corners make up one whole side, it moves that side outward so the remaining equal
 * corners form a round rect. Outline clipping is turned on only when one of these cases applies
 * and compatShadow is off. The provider installed in the constructor reads bounds and cornerRadius
 * every time the outline is requested, so both must be updated before invalidateOutline runs.
 */
package ui.outline;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Clips a view to its rounded bounds through a ViewOutlineProvider.
 */
class OutlineClipHelper extends BaseOutlineHelper {

    /**
     * Set on each updateOutline call, and read by needsClipFallback.
     */
    private boolean usingOutline = false;
    private float cornerRadius = 0f;

    OutlineClipHelper(View view) {
        setupOutlineProvider(view);
    }

    /**
     * For a round rect, all four corners share this size, so reading only the top-left corner is
     * enough.
     */
    private float computeRadius() {
        if (shapeAppearance == null || bounds == null) return 0f;
        return shapeAppearance.getTopLeftCornerSize().getCornerSize(bounds);
    }

    private void setupOutlineProvider(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline is left unset when there is no shape or the bounds are empty. The
                // int casts truncate the edges, so for example 10.7 becomes 10.
                if (shapeAppearance == null || bounds.isEmpty()) return;
                outline.setRoundRect(
                    (int) bounds.left, (int) bounds.top,
                    (int) bounds.right, (int) bounds.bottom,
                    cornerRadius);
            }
        });
    }

    /** Whether the shape appearance is a plain round rect over the current bounds. */
    private boolean isRoundRectBounds() {
        return !bounds.isEmpty() && shapeAppearance != null
            && shapeAppearance.isRoundRect(bounds);
    }

    /** Extends the bounds past one square side so the remaining equal corners form a round rect. */
    private boolean applyUniformInset() {
        // This changes the shared bounds and cornerRadius fields in place when it returns true.
        if (bounds.isEmpty() || shapeAppearance == null || !enabled) return false;
        if (shapeAppearance.isRoundRect(bounds)) return false;
        if (!hasPlainCorners(shapeAppearance)) return false;

        float tl = shapeAppearance.getTopLeftCornerSize().getCornerSize(bounds);
        float tr = shapeAppearance.getTopRightCornerSize().getCornerSize(bounds);
        float bl = shapeAppearance.getBottomLeftCornerSize().getCornerSize(bounds);
        float br = shapeAppearance.getBottomRightCornerSize().getCornerSize(bounds);

        // For example, bounds (0,0,100,50) with both left corners at 0 and both right corners at 8
        // become (-8,0,100,50) with a radius of 8.
        if (tl == 0f && bl == 0f && tr == br) {
            bounds.set(bounds.left - tr, bounds.top, bounds.right, bounds.bottom);
            cornerRadius = tr;
        } else if (tl == 0f && tr == 0f && bl == br) {
            bounds.set(bounds.left, bounds.top - bl, bounds.right, bounds.bottom);
            cornerRadius = bl;
        } else if (tr == 0f && br == 0f && tl == bl) {
            bounds.set(bounds.left, bounds.top, bounds.right + tl, bounds.bottom);
            cornerRadius = tl;
        } else if (bl == 0f && br == 0f && tl == tr) {
            bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom + tl);
            cornerRadius = tl;
        } else {
            return false;
        }
        return true;
    }

    private static boolean hasPlainCorners(ShapeAppearanceModel sa) {
        return sa.getTopLeftCorner() instanceof RoundedCornerTreatment
            && sa.getTopRightCorner() instanceof RoundedCornerTreatment
            && sa.getBottomLeftCorner() instanceof RoundedCornerTreatment
            && sa.getBottomRightCorner() instanceof RoundedCornerTreatment;
    }

    @Override
    void updateOutline(View view) {
        cornerRadius = computeRadius();
        // isRoundRectBounds short-circuits the check, so the inset is tried only when the shape is
        // not already a round rect, and only the inset path overrides the radius computed just
        // above.
        usingOutline = isRoundRectBounds() || applyUniformInset();
        view.setClipToOutline(!needsClipFallback());
        // When clipping falls back, the view is redrawn instead of having its outline refreshed.
        if (needsClipFallback()) view.invalidate(); else view.invalidateOutline();
    }

    @Override
    boolean needsClipFallback() {
        return !usingOutline || compatShadow;
    }
}
