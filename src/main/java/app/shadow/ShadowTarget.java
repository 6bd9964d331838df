package app.shadow;

import android.graphics.drawable.Drawable;

/**
 * Minimal contract required to apply shadow geometry to a target.
 */
public interface ShadowTarget {
    /**
     * Set shadow padding around the target.
     *
     * @param left left padding in pixels
     * @param top top padding in pixels
     * @param right right padding in pixels
     * @param bottom bottom padding in pixels
     */
    void setShadowPadding(int left, int top, int right, int bottom);

    /**
     *
     * @return true if this shadow is showing
     */
    boolean isShowing();

    /**
     * Apply a background drawable.
     *
     * @param drawable background to set
     */
    void setBackgroundDrawable(Drawable drawable);
}
