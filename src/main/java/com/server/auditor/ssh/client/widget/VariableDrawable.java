/*
 * Draws a name as text on a filled rounded rectangle, sized from the text paint's measurements
 * plus fixed dp padding. Each setter changes a paint or the name and calls invalidateSelf so the
 * drawable is redrawn. getIntrinsicWidth and getIntrinsicHeight give the size a host should use,
 * while draw fills whatever bounds were set. Alpha and colour filter go to both paints alike.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Bubble that stands for a snippet variable inside the script text: the variable's name on a
 * rounded background. Its size follows the name and the text size.
 */
public class VariableDrawable extends Drawable {

    private static final float HORIZONTAL_PADDING_DP = 6f;
    private static final float VERTICAL_PADDING_DP = 2f;
    private static final float CORNER_RADIUS_DP = 4f;

    private final Context context;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();
    /**
     * Starts empty so measuring and drawing work before setName; an empty name gives a bubble made
     * of padding only.
     */
    private String name = "";

    public VariableDrawable(Context context) {
        this.context = context;
        // The default text size is 14 sp, converted with the context's display metrics when the
        // drawable is built.
        textPaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 14));
    }

    public void setColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, size));
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setName(String name) {
        this.name = name;
        invalidateSelf();
    }

    public String name() {
        return name;
    }

    @Override
    public int getIntrinsicWidth() {
        // Width is the measured name plus padding on both sides; for a 40 px name at density 2
        // that is 40 + 2 × 12 = 64 px.
        return Math.round(textPaint.measureText(name) + 2 * toPixels(TypedValue.COMPLEX_UNIT_DIP, HORIZONTAL_PADDING_DP));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height; with ascent −14 and
        // descent 4 at density 2 the height is 18 + 8 = 26 px.
        return Math.round(metrics.descent - metrics.ascent + 2 * toPixels(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_PADDING_DP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        backgroundRect.set(bounds);
        float radius = toPixels(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP);
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textX = bounds.left + toPixels(TypedValue.COMPLEX_UNIT_DIP, HORIZONTAL_PADDING_DP);
        // Puts the text's visual middle on the bounds' centre: with ascent −14 and descent 4 the
        // baseline sits 5 px below centerY.
        float textY = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(name, textX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave pixels unpainted and alpha may be below
        // full.
        return PixelFormat.TRANSLUCENT;
    }

    private float toPixels(int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
