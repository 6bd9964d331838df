/*
 * Paints soft shadows on a Canvas using gradients made from three shades of one colour.
 * setShadowColor derives the start, mid and end shades, which drawCornerShadow feeds to a radial
 * gradient and drawEdgeShadow to a linear one. Both draw methods apply the given matrix between
 * save and restore, and both change the caller's RectF in place. The colour and position arrays
 * are static and are rewritten on every call, so each gradient is built right after they are
 * filled.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    private final Paint clearPaint;
    private final Paint ambientPaint;
    private final Paint arcPaint;
    private final Paint linearPaint;
    private final Path arcPath = new Path();
    private static final int[] linearColors = new int[3];
    private static final float[] linearPositions = new float[]{0.0F, 0.5F, 1.0F};
    private static final int[] radialColors = new int[4];
    private static final float[] radialPositions = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    private int startColor;
    private int midColor;
    private int endColor;

    public ShadowRenderer() {
        this(-16777216);
    }

    public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowRadius, float startAngle, float sweepAngle) {
        // A negative sweep selects the inverse branch, which does not rebuild the wedge path, grow
        // bounds or clip.
        boolean drawInverseArc = sweepAngle < 0.0F;
        Path corner = this.arcPath;
        float radius;
        if (drawInverseArc) {
            // Inverse arcs fade from the outside in, so the colour order is reversed.
            radialColors[0] = 0;
            radialColors[1] = this.endColor;
            radialColors[2] = this.midColor;
            radialColors[3] = this.startColor;
        } else {
            corner.rewind();
            corner.moveTo(bounds.centerX(), bounds.centerY());
            corner.arcTo(bounds, startAngle, sweepAngle);
            corner.close();
            radius = (float) (-shadowRadius);
            // A negative inset grows bounds by shadowRadius on every side; e.g. a 20x20 corner
            // with radius 10 becomes 40x40.
            bounds.inset(radius, radius);
            radialColors[0] = 0;
            radialColors[1] = this.startColor;
            radialColors[2] = this.midColor;
            radialColors[3] = this.endColor;
        }
        radius = bounds.width() / 2.0F;
        // Empty or inverted bounds give a radius RadialGradient would reject, so nothing is drawn.
        if (radius <= 0.0F) {
            return;
        }
        // Places the start shade where the shadow band begins: with radius 20 and shadowRadius 10,
        // midInset is 0.5 and the stops become 0, 0.5, 0.75, 1.
        float midInset = 1.0F - (float) shadowRadius / radius;
        radialPositions[1] = midInset;
        radialPositions[2] = ((1.0F - midInset) / 2.0F) + midInset;
        RadialGradient shader = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, radialColors, radialPositions, Shader.TileMode.CLAMP);
        this.arcPaint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        // Scales y by height/width, turning the circular gradient into an ellipse for non-square
        // bounds.
        canvas.scale(1.0F, bounds.height() / bounds.width());
        if (!drawInverseArc) {
            canvas.clipPath(corner, Region.Op.DIFFERENCE);
            canvas.drawPath(corner, this.clearPaint);
        }

        canvas.drawArc(bounds, startAngle, sweepAngle, true, this.arcPaint);
        canvas.restore();
    }

    public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowRadius) {
        // Extends the rect down by shadowRadius, then shifts it up by the same amount: top 0,
        // bottom 10, radius 5 gives top -5, bottom 10.
        bounds.bottom += (float) shadowRadius;
        bounds.offset(0.0F, (float) (-shadowRadius));
        // The reversed order runs the gradient from the fully transparent end shade at the top to
        // the strongest shade at the bottom.
        linearColors[0] = this.endColor;
        linearColors[1] = this.midColor;
        linearColors[2] = this.startColor;
        LinearGradient shader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP);
        this.linearPaint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, this.linearPaint);
        canvas.restore();
    }

    public Paint getAmbientPaint() {
        return this.ambientPaint;
    }

    public void setShadowColor(int shadowColor) {
        // Alphas 68, 20 and 0 give three fading shades of the same RGB, and the ambient paint uses
        // the strongest.
        this.startColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.endColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        this.ambientPaint.setColor(this.startColor);
    }

    public ShadowRenderer(int backgroundColor) {
        this.clearPaint = new Paint();
        this.ambientPaint = new Paint();
        this.setShadowColor(backgroundColor);
        this.clearPaint.setColor(0);
        this.arcPaint = new Paint(4);
        this.arcPaint.setStyle(Paint.Style.FILL);
        this.linearPaint = new Paint(this.arcPaint);
    }
}
