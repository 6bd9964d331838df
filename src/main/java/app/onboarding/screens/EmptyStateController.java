package app.onboarding.screens;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * Switches a list screen between its list, its empty view and the hint shown when a search finds
 * nothing.
 */
public class EmptyStateController {

    private View emptyView;
    private TextView searchHintView;
    private int hintRes;

    /**
     * The view shown while the list is empty and no search is running. Its empty_hint text view,
     * if any, shows the hint.
     */
    public void setEmptyView(View view) {
        emptyView = view;
        applyHint();
    }

    public void setHint(int stringRes) {
        hintRes = stringRes;
        applyHint();
    }

    public void setSearchHintView(TextView view) {
        searchHintView = view;
    }

    /**
     * An empty list with a search query shows the search hint naming the query; with no query it
     * shows the empty view. A list with items shows neither.
     */
    public void update(boolean isEmpty, String query) {
        boolean searching = !TextUtils.isEmpty(query);
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty && !searching ? View.VISIBLE : View.GONE);
        }
        if (searchHintView != null) {
            if (isEmpty && searching) {
                searchHintView.setText(searchHintView.getContext().getString(R.string.empty_search_hint, query));
                searchHintView.setVisibility(View.VISIBLE);
            } else {
                searchHintView.setVisibility(View.GONE);
            }
        }
    }

    private void applyHint() {
        if (emptyView == null || hintRes == 0) {
            return;
        }
        TextView hintView = emptyView.findViewById(R.id.empty_hint);
        if (hintView != null) {
            hintView.setText(hintRes);
        }
    }
}
