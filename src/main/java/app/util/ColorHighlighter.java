/*
 * Builds spannable text in which case-insensitive literal matches of search strings are colored,
 * green under the dark theme and blue otherwise. joinAndHighlight first joins the parts with a
 * delimiter, then passes the result to highlightMatches for coloring.
 */
package app.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ColorHighlighter {
    @SuppressWarnings("SameParameterValue")
    public static SpannableStringBuilder joinAndHighlight(String[] regexps, String delimeter,
            int matchColorResId, CharSequence... strings) {
        return highlightMatches(regexps, join(delimeter, strings));
    }

    private static CharSequence join(String delimiter, CharSequence... strings) {
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        for (CharSequence str : strings) {
            // A delimiter is added only once the buffer is non-empty, so leading empty parts add
            // nothing, but an empty part after text still adds one: "a", "", "b" with ", " gives
            // "a, , b".
            if (buffer.length() != 0) {
                buffer.append(delimiter);
            }

            if (!TextUtils.isEmpty(str)) {
                buffer.append(str);
            }
        }
        return buffer;
    }

    public static SpannableStringBuilder highlightMatches(String[] regexps, CharSequence s) {
        SpannableStringBuilder buffer = new SpannableStringBuilder(s);
        // A null pattern array yields an unstyled copy of the text.
        if (regexps == null) return buffer;

        Context context = TermiusApplication.getInstance();
        int matchedColor = ContextCompat.getColor(context,
                ThemeUtils.isDarkTheme(context) ? R.color.palette_green : R.color.palette_blue);

        for (String regexp : regexps) {
            // Empty patterns are skipped.
            if (TextUtils.isEmpty(regexp)) continue;
            // LITERAL makes regex metacharacters plain text, so "a.b" matches only "a.b", in any
            // letter case.
            Pattern pattern = Pattern.compile(regexp, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(s);
            while (matcher.find()) {
                ForegroundColorSpan span = new ForegroundColorSpan(matchedColor);
                // Matching runs on s, and buffer holds the same characters, so the offsets line
                // up; overlapping matches from different patterns each get their own span.
                buffer.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return buffer;
    }
}
