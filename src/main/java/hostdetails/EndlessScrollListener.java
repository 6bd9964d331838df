/*
 * Requests the next page when a grid list is scrolled near its end. Each scroll compares the
 * layout manager's item count with the count recorded at the last request. A grown count clears
 * the loading flag, and a shrunk count resets the record. An empty list sets the flag again to
 * wait for items. cancelLoading clears the flag without growth.
 */
package hostdetails;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.di.DependencyContainer;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;
    private int previousTotal = 0;
    private volatile boolean loading = true;

    private GridLayoutManager layoutManager;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;

    }

    public abstract boolean onLoadMore(int offset);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotal) {
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // For example, with 20 items a load fires at last visible position 16, because 16 + 5 >
        // 20, but not at 15. The offset passed is the cached connection list size.
        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            loading = true;
            onLoadMore(DependencyContainer.getInstance().getLastConnectionCacheDbAdapter().getFullItemsList().size());
            previousTotal = layoutManager.getItemCount();
        }
    }

    public void cancelLoading() {
        loading = false;
    }
}
