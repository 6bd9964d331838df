/*
 * View that strokes a rounded rectangle inside its bounds. Determinate mode draws the outline
 * clockwise up to the progress fraction. Indeterminate mode draws the whole outline dashed.
 * Setting a progress leaves indeterminate mode.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * The outline of a rounded rectangle drawn as far round as the progress goes; indeterminate, it is
 * dashed all the way round.
 */
public class DashRectangleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private final Path drawn = new Path();
    private float progress;
    private boolean indeterminate;

    /**
     * Only the XML constructor exists. The stroke is 2 dp wide and grey until setColor changes it.
     */
    public DashRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFF8D91A5);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        indeterminate = false;
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The half-stroke inset keeps the line inside the view, and the radius and dashes scale
        // with the stroke; at density 2 the stroke is 4 px, inset 2, radius 16, dashes 48 on and
        // 32 off.
        float inset = paint.getStrokeWidth() / 2;
        float radius = 4 * paint.getStrokeWidth();
        outline.reset();
        outline.addRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, radius, radius, Path.Direction.CW);
        if (indeterminate) {
            paint.setPathEffect(new DashPathEffect(new float[]{3 * radius, 2 * radius}, 0));
            canvas.drawPath(outline, paint);
            return;
        }
        paint.setPathEffect(null);
        // The segment starts where the outline starts and is capped at the full perimeter;
        // progress 0.5 draws half the outline, and 1.5 draws all of it.
        PathMeasure measure = new PathMeasure(outline, true);
        drawn.reset();
        measure.getSegment(0, measure.getLength() * Math.min(1f, progress), drawn, true);
        canvas.drawPath(drawn, paint);
    }
}
