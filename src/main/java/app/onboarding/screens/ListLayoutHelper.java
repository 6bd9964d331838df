package app.onboarding.screens;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

/**
 * Lays a list out as a grid with as many columns of host_column_width as the width holds (at
 * least one), and adjusts the column count while the list's width changes.
 */
public class ListLayoutHelper {

    public interface LayoutManagerListener {
        void onLayoutManagerReady(GridLayoutManager layoutManager);
    }

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LayoutManagerListener layoutManagerListener;
    private int columnWidth;

    private final View.OnLayoutChangeListener widthListener =
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (right - left != oldRight - oldLeft) {
                    updateSpanCount(right - left);
                }
            };

    /**
     * Told each time attach sets a layout manager on a list.
     */
    public void setLayoutManagerListener(LayoutManagerListener listener) {
        layoutManagerListener = listener;
    }

    /**
     * Sets a grid layout manager on the list, starting from the screen width until the list is
     * laid out.
     */
    public void attach(Activity activity, RecyclerView recyclerView) {
        detach();
        this.recyclerView = recyclerView;
        columnWidth = activity.getResources().getDimensionPixelSize(R.dimen.host_column_width);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        layoutManager = new GridLayoutManager(activity, spanCountFor(screenWidth));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnLayoutChangeListener(widthListener);
        if (layoutManagerListener != null) {
            layoutManagerListener.onLayoutManagerReady(layoutManager);
        }
    }

    /**
     * The layout manager set by the last attach, or null after detach.
     */
    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Stops following the list's width and lets go of the list.
     */
    public void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnLayoutChangeListener(widthListener);
        }
        recyclerView = null;
        layoutManager = null;
    }

    private void updateSpanCount(int width) {
        if (layoutManager == null || width <= 0) {
            return;
        }
        int spanCount = spanCountFor(width);
        if (layoutManager.getSpanCount() != spanCount) {
            layoutManager.setSpanCount(spanCount);
        }
    }

    private int spanCountFor(int width) {
        return Math.max(1, width / columnWidth);
    }
}
