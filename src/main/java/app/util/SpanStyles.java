/*
 * Applies several character styles to the first occurrence of a target string in a spannable
 * buffer.
 */
package app.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import androidx.annotation.NonNull;

import kotlin.text.StringsKt;

public abstract class SpanStyles {

    public final static SpanApplier applier = new SpanApplier();

    public static final class SpanApplier {

        @NonNull
        public final SpannableStringBuilder applySpans(@NonNull SpannableStringBuilder buffer, @NonNull String target, @NonNull CharacterStyle... spans) {
            // The search is case-sensitive and finds the first match only: in "Hello World" the
            // target "World" gives index 6 and end 11. With no match, the buffer comes back
            // unchanged.
            int index = StringsKt.indexOf(buffer, target, 0, false);
            int targetEnd = index + target.length();
            if (index > -1) {
                for (CharacterStyle span : spans) {
                    buffer.setSpan(span, index, targetEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return buffer;
        }

        private SpanApplier() {
        }
    }

}
