/*
 * Paints one occurrence of a substring with a horizontal linear gradient. createGradientHighlight
 * finds the first case-sensitive occurrence and attaches a HighlightStyle span over it. The style
 * rebuilds the gradient on every draw, sizing it from the width of the text that precedes the
 * highlight.
 */
package app.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public abstract class SpanHelper {
    public static final HighlightSpanCompanion companion = new HighlightSpanCompanion(null);

    public static final class HighlightSpanCompanion {
        public HighlightSpanCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private HighlightSpanCompanion() {
        }

        public final SpannableStringBuilder createGradientHighlight(String sourceText, String textToHighlight,
                int startColor, int endColor) {
            SpannableStringBuilder builder = new SpannableStringBuilder(sourceText);
            HighlightStyle style = new HighlightStyle(sourceText, textToHighlight, startColor, endColor);
            // textToHighlight must occur in sourceText; otherwise indexOf returns -1 and setSpan
            // is given a negative start.
            int start = kotlin.text.StringsKt.indexOf(sourceText, textToHighlight, 0, false);
            builder.setSpan(style, start, textToHighlight.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
    }

    private static final class HighlightStyle extends CharacterStyle implements UpdateAppearance {
        private final int endColor;
        private final String containingText;
        private final int startColor;
        private final String textToHighlight;

        public HighlightStyle(String containingText, String textToHighlight, int startColor, int endColor) {
            super();
            this.containingText = containingText;
            this.textToHighlight = textToHighlight;
            this.startColor = startColor;
            this.endColor = endColor;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                return;
            }
            int highlightStart = kotlin.text.StringsKt.indexOf((CharSequence)this.containingText, this.textToHighlight, 0, false);
            // gradientEnd is the measured width of containingText before the highlight: for "Try
            // Pro" and "Pro", the width of "Try ". It is 0 when the substring is absent or equals
            // the whole text.
            float gradientEnd = kotlin.text.StringsKt.contains((CharSequence)this.containingText, (CharSequence)this.textToHighlight, false) && !kotlin.jvm.internal.Intrinsics.areEqual(this.containingText, this.textToHighlight) ? textPaint.measureText(this.containingText, 0, highlightStart) : 0.0f;
            // The gradient runs along x from 0 to gradientEnd, and CLAMP holds the end colors
            // outside that range.
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, gradientEnd, 0.0f, this.startColor, this.endColor, Shader.TileMode.CLAMP);
            textPaint.setShader(linearGradient);
        }
    }
}
