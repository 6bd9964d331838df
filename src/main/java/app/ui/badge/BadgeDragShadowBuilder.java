/*
 * Draws a dragged view at its own size as its drag shadow, and when the size passed in is above 1,
 * paints a red circle with that number in white near the view's top-right corner. The offsets,
 * radius and text size are read from dimension resources once, in the constructor, and both
 * callbacks then reuse them.
 */
package app.ui.badge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.server.auditor.ssh.client.R;

public final class BadgeDragShadowBuilder
        extends View.DragShadowBuilder {

    private final Paint circlePaint;
    private final Paint textPaint;

    private final float touchPointShiftY;
    private final float counterShiftX;
    private final float counterShiftY;
    private final float counterRadius;

    /**
     * Stays 0 unless the constructor's size is above 1, so a size of 0 or 1 draws no badge.
     */
    private int counterValue;
    private final Point touchPoint;

    public BadgeDragShadowBuilder(View view, int size, Point mTouchPoint) {
        super(view);
        touchPoint = mTouchPoint;
        circlePaint = new Paint();
        textPaint = new Paint();

        Resources resources = getView().getContext().getResources();
        touchPointShiftY = resources.getDimension(R.dimen.touch_point_shift_y);
        counterShiftX = resources.getDimension(R.dimen.counter_circle_shift_x);
        counterShiftY = resources.getDimension(R.dimen.counter_circle_shift_y);
        counterRadius = resources.getDimension(R.dimen.counter_circle_radius);

        if (size > 1) {
            counterValue = size;
        }

        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);

        textPaint.setTextSize(resources.getDimension(R.dimen.counter_text_size));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
        if (counterValue > 1) {
            String counter = String.valueOf(counterValue);
            // Measures the digits so the text can be centred on the circle: half the width is
            // taken off x and half the height is added to the baseline y.
            Rect mTextBounds = new Rect();
            textPaint.getTextBounds(counter, 0, counter.length(), mTextBounds);
            int width = mTextBounds.width();
            int height = mTextBounds.height();

            // The circle centre sits counterShiftX in from the right edge. For a 200 px wide view
            // and a 20 px shift it is at x 180, and text 15 px wide starts at 173 because width /
            // 2 is integer division.
            canvas.drawCircle(getView().getWidth() - counterShiftX, counterShiftY, counterRadius, circlePaint);
            canvas.drawText(counter,
                    getView().getWidth() - counterShiftX - width / 2,
                    counterShiftY + height / 2F,
                    textPaint);
        }
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        // The super call's values are replaced: the shadow takes the view's full size, and the
        // touch point is moved down by touchPointShiftY and truncated to int.
        super.onProvideShadowMetrics(size, touch);
        size.set(getView().getWidth(), getView().getHeight());
        touch.set(touchPoint.x, (int) (touchPoint.y + touchPointShiftY));
    }
}
