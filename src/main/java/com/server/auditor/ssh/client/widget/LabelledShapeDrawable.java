package com.server.auditor.ssh.client.widget;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The app's placeholder art: a solid shape, read from its XML as a {@code <shape>} is, that carries the word
 * of the control it stands on, the content description of an image view or of a bar's item that shows no text,
 * so the control says what it does. Elsewhere it is the plain shape. Written in XML as
 * {@code <drawable class="...LabelledShapeDrawable" android:shape=...>}.
 */
public class LabelledShapeDrawable extends GradientDrawable {

    private static final float TEXT_SIZE_SP = 12f;
    private static final float PADDING_DP = 4f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float padding;

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        super.inflate(r, parser, attrs, theme);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, r.getDisplayMetrics()));
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, r.getDisplayMetrics());
    }

    /**
     * The view that shows this shape, as its image, its background or its icon.
     */
    private View host() {
        Callback host = getCallback();
        while (host instanceof Drawable) {
            host = ((Drawable) host).getCallback();
        }
        return host instanceof View ? (View) host : null;
    }

    private String word() {
        View host = host();
        boolean showsNoText = host instanceof ImageView || host instanceof TextView && ((TextView) host).length() == 0;
        CharSequence word = showsNoText ? host.getContentDescription() : null;
        return word == null || word.length() == 0 ? null : word.toString();
    }

    @Override
    public int getIntrinsicWidth() {
        String word = word();
        return word == null ? super.getIntrinsicWidth()
                : Math.max(super.getIntrinsicWidth(), Math.round(textPaint.measureText(word) + 2 * padding));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return word() == null ? super.getIntrinsicHeight()
                : Math.max(super.getIntrinsicHeight(), Math.round((metrics.descent - metrics.ascent + 2 * padding) * around()));
    }

    /**
     * How much taller than a line of the word its shape is: an oval, whose width leaves the line no room at its
     * ends, grows in height to hold it; its inner rectangle is as much narrower than it.
     */
    private float around() {
        return getShape() == OVAL ? (float) Math.sqrt(2) : 1f;
    }

    /**
     * The word is drawn at its own size whatever the host's scaling, on lines as wide as the host or its longest
     * part (for an oval, or as wide as its inner rectangle, whichever leaves the word larger), over the shape
     * widened to hold it; where the host is smaller than that, both shrink to fit it.
     */
    @Override
    public void draw(Canvas canvas) {
        String word = word();
        if (word == null) {
            super.draw(canvas);
            return;
        }
        View host = host();
        float[] matrix = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
        if (host instanceof ImageView && ((ImageView) host).getDrawable() == this) {
            ((ImageView) host).getImageMatrix().getValues(matrix);
        }
        float unit = matrix[Matrix.MSCALE_X];
        Rect bounds = copyBounds();
        StaticLayout lines = null;
        float width = 0f;
        float height = 0f;
        float fit = 0f;
        for (float inset : around() > 1f ? new float[] {1f, around()} : new float[] {1f}) {
            float lineWidth = host.getWidth() / inset - 2 * padding;
            for (String part : word.split(" ")) {
                lineWidth = Math.max(lineWidth, textPaint.measureText(part));
            }
            StaticLayout candidate = StaticLayout.Builder.obtain(word, 0, word.length(), textPaint, Math.round(lineWidth))
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            float textWidth = 0f;
            for (int i = 0; i < candidate.getLineCount(); i++) {
                textWidth = Math.max(textWidth, candidate.getLineWidth(i));
            }
            float blockWidth = textWidth + 2 * padding;
            float blockHeight = candidate.getHeight() + 2 * padding;
            if (getShape() == OVAL) {
                // The oval of the host's proportions whose edge passes through the block's corners.
                float grow = (float) Math.hypot(blockWidth / host.getWidth(), blockHeight / host.getHeight());
                blockWidth = host.getWidth() * grow;
                blockHeight = host.getHeight() * grow;
            }
            float candidateWidth = Math.max(Math.min(bounds.width() * unit, host.getWidth()), blockWidth);
            float candidateHeight = Math.max(Math.min(bounds.height() * unit, host.getHeight()), blockHeight);
            float candidateFit = Math.min(1f, Math.min(host.getWidth() / candidateWidth, host.getHeight() / candidateHeight));
            if (lines == null || candidateFit > fit) {
                lines = candidate;
                width = candidateWidth;
                height = candidateHeight;
                fit = candidateFit;
            }
        }
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        int saved = canvas.save();
        canvas.scale(fit / unit, fit / unit, centerX, centerY);
        setBounds(Math.round(centerX - width / 2), Math.round(centerY - height / 2),
                Math.round(centerX + width / 2), Math.round(centerY + height / 2));
        super.draw(canvas);
        setBounds(bounds);
        ColorStateList fill = getColor();
        int color = fill != null ? fill.getColorForState(getState(), fill.getDefaultColor()) : Color.WHITE;
        // Black or white, whichever contrasts more with the fill.
        double luminance = ColorUtils.calculateLuminance(color);
        textPaint.setColor((luminance + 0.05) / 0.05 > 1.05 / (luminance + 0.05) ? Color.BLACK : Color.WHITE);
        canvas.translate(centerX - lines.getWidth() / 2f, centerY - lines.getHeight() / 2f);
        lines.draw(canvas);
        canvas.restoreToCount(saved);
    }

    /**
     * No shared state: a copy made from it would be a plain shape without the word.
     */
    @Override
    public ConstantState getConstantState() {
        return null;
    }
}
