/*
 * Static helper that colours a pull-to-refresh spinner from app resources.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;

/**
 * Gives the app's pull-to-refresh spinners their colours.
 */
public final class SwipeRefreshHelper {

    private SwipeRefreshHelper() {
    }

    /**
     * Uses the layout's own context, so colours resolve under its configuration; the arrow and
     * circle background are set together.
     */
    public static void apply(SwipeRefreshLayout layout) {
        Context context = layout.getContext();
        layout.setColorSchemeColors(ContextCompat.getColor(context, R.color.swipe_refresh_progress));
        layout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.swipe_refresh_background));
    }
}
