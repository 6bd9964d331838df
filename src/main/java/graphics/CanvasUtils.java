/*
 * Static wrapper over Canvas.saveLayerAlpha, returning the save count for restoreToCount, plus a
 * single-method drawing callback.
 */
package graphics;

import android.graphics.Canvas;

public abstract class CanvasUtils {

    public static int saveAlphaLayer(Canvas canvas, float left, float top, float right, float bottom, int alphaAsInt) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alphaAsInt);
    }

    public interface CanvasDrawable {
        void draw(Canvas canvas);
    }
}
