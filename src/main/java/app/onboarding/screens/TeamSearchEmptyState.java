/*
 * Drives an empty-result area for a team search list, using views the caller supplies. bindViews
 * looks up the grid hint and the no-team-snippets text under a root view, and the two setters
 * supply a hint string resource and a separate query text view. updateVisibility then shows or
 * hides those views and calls updateHintText to restyle their text. Views that were never supplied
 * stay null and are skipped, so the binding calls must come first for anything to change.
 */
package app.onboarding.screens;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

public final class TeamSearchEmptyState {

    public static final Companion Companion = new Companion(null);
    public static final int MAX_HINT_LINES = 8;
    /**
     * A fixed format string resource used for the query-echo text; it needs the search query as
     * its format argument.
     */
    private final int defaultEmptyHintRes;
    /**
     * Optional; while null, the grid hint text is never replaced.
     */
    private Integer emptyHintRes;
    private TextView gridEmptyHint;
    private View rootView;
    private TextView searchQueryText;

    private TextView noTeamSnippetsText;

    public TeamSearchEmptyState() {
        defaultEmptyHintRes = R.string.empty_hint_search;
    }

    /**
     * The grid hint is rewritten only when the query is empty; otherwise it keeps its previous
     * text. The query text view is shown only when hasSearchQuery is true and the query is
     * non-empty, so for any one call it is never shown together with the root view.
     */
    private final void updateHintText(boolean hasSearchQuery, String searchQuery) {
        TextView $this$with = gridEmptyHint;
        if ($this$with != null && TextUtils.isEmpty(searchQuery)) {
            Integer $this$let = emptyHintRes;
            if ($this$let != null) {
                SpannableString emptySearchHint = new SpannableString($this$with.getContext().getString($this$let.intValue()));
                String hintText = emptySearchHint.toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hintText, "toString(...)");
                // Only the first "+" gets an image. For a hint such as "Tap + to add", indexOf
                // gives 4, and the drawable replaces the range 4 to 5 with baseline alignment (1)
                // and exclusive-exclusive flags (33).
                if (kotlin.text.StringsKt.contains(hintText, "+", false)) {
                    hintText = emptySearchHint.toString();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hintText, "toString(...)");
                    int plusIndex = kotlin.text.StringsKt.indexOf(hintText, "+", 0, false);
                    emptySearchHint.setSpan(new ImageSpan($this$with.getContext(), R.drawable.ic_green_plus_small_padding, 1), plusIndex, plusIndex + 1, 33);
                }

                $this$with.setText(emptySearchHint, TextView.BufferType.SPANNABLE);
            }
        }

        TextView $this$updateHintText_u24lambda_u242 = searchQueryText;
        if ($this$updateHintText_u24lambda_u242 != null) {
            CharSequence query = searchQuery;
            // Visibility codes are View.VISIBLE (0) and View.GONE (8).
            if (!TextUtils.isEmpty(query) && hasSearchQuery) {
                $this$updateHintText_u24lambda_u242.setVisibility(0);
                // The query is passed as the format argument of the fixed string resource.
                SpannableStringBuilder searchHintText = new SpannableStringBuilder($this$updateHintText_u24lambda_u242.getContext().getString(defaultEmptyHintRes, searchQuery));
                String builderText = searchHintText.toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(builderText, "toString(...)");
                // Highlight the text after the first quote up to the last character
                int highlightStart = kotlin.text.StringsKt.indexOf(builderText, '\'', 0, false) + 1;
                // The highlight range starts after the first apostrophe and stops before the last
                // character. For "No results for 'abc'" (length 20), the quote is at 15, so the
                // range 16 to 19 colours "abc". With no apostrophe, indexOf gives -1 and the range
                // starts at 0.
                int highlightEnd = searchHintText.length() - 1;
                ForegroundColorSpan moonlightSnowColor = new ForegroundColorSpan(ContextCompat.getColor($this$updateHintText_u24lambda_u242.getContext(), R.color.md_theme_primary));
                // The base colour covers the whole text first, and the primary-colour span is
                // added over part of it afterwards. Both use flag 17, which is
                // inclusive-exclusive.
                searchHintText.setSpan(new ForegroundColorSpan(ContextCompat.getColor($this$updateHintText_u24lambda_u242.getContext(), R.color.search_query_empty_view_text_color)), 0, searchHintText.length(), 17);
                searchHintText.setSpan(moonlightSnowColor, highlightStart, highlightEnd, 17);
                $this$updateHintText_u24lambda_u242.setText(searchHintText, TextView.BufferType.SPANNABLE);
            } else {
                $this$updateHintText_u24lambda_u242.setVisibility(8);
            }

        }
    }

    /**
     * A null root clears rootView but keeps any views found by an earlier call. Later
     * updateVisibility calls then skip the root block, including the hint update.
     */
    public final void bindViews(View rootView) {
        if (rootView != null) {
            this.gridEmptyHint = rootView.findViewById(R.id.grid_empty_hint);
            this.noTeamSnippetsText = rootView.findViewById(R.id.no_team_snippets_text);
        }

        this.rootView = rootView;
    }

    public final void setEmptyHintRes(Integer emptyHintRes) {
        this.emptyHintRes = emptyHintRes;
    }

    public final void setSearchQueryView(TextView searchQueryView) {
        this.searchQueryText = searchQueryView;
    }

    /**
     * The root view is visible only when hasSearchQuery is true and the query is empty. For
     * example, (true, "") shows it, while (true, "x") and (false, "") hide it.
     */
    public final void updateVisibility(boolean hasSearchQuery, boolean hasTeamSnippets, String searchQuery) {
        View view;
        if (rootView != null) {
            view = rootView;
            if (hasSearchQuery && TextUtils.isEmpty(searchQuery)) {
                view.setVisibility(0);
            } else {
                view.setVisibility(8);
            }
            updateHintText(hasSearchQuery, searchQuery);
        }

        // The no-snippets text follows the same rule as the root, but only when hasTeamSnippets is
        // true; otherwise it is always hidden.
        if (hasTeamSnippets) {
            view = noTeamSnippetsText;
            if (view != null) {
                if (hasSearchQuery && TextUtils.isEmpty(searchQuery)) {
                    view.setVisibility(0);
                } else {
                    view.setVisibility(8);
                }
            }
        } else {
            view = noTeamSnippetsText;
            if (view != null) {
                view.setVisibility(8);
            }
        }

    }


    public static final class Companion {
        private Companion() {

        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
