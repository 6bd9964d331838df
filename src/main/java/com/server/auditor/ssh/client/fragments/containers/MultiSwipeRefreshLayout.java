package com.server.auditor.ssh.client.fragments.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout whose direct child is a plain container: the pull starts a refresh
 * only when none of the chosen descendants that is shown can still scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private int[] swipeableChildIds = new int[0];

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ids of the descendants whose scroll position decides the pull.
     */
    public void setSwipeableChildren(int... ids) {
        swipeableChildIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildIds.length == 0) {
            return super.canChildScrollUp();
        }
        for (int id : swipeableChildIds) {
            View child = findViewById(id);
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
