/*
 * Keeps two pieces of state for an expandable widget, an expanded flag and a component id hint,
 * and copies them to and from a Bundle under fixed keys. Restoring an expanded state also asks the
 * parent CoordinatorLayout to re-dispatch dependent view changes, so views that depend on the
 * widget catch up with the restored state.
 */
package app.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableStateHelper {

    private final View view;

    private boolean expanded = false;
    private int expandedComponentIdHint = 0;

    /**
     * The widget is cast to View, so the argument must also be a View subclass or a
     * ClassCastException is thrown here.
     */
    public ExpandableStateHelper(ExpandableWidget bottomSheet) {
        view = (View) bottomSheet;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    public void setExpandedComponentIdHint(int expandedComponentIdHint) {
        this.expandedComponentIdHint = expandedComponentIdHint;
    }

    public void restoreState(Bundle inState) {
        // Missing keys fall back to false and 0, so an empty Bundle restores the initial collapsed
        // state.
        expanded = inState.getBoolean("expanded", false);
        expandedComponentIdHint = inState.getInt("expandedComponentIdHint", 0);
        // Only an expanded restore notifies the coordinator; a collapsed restore changes no
        // dependents.
        if (expanded) {
            notifyCoordinator();
        }
    }

    public Bundle saveState() {
        Bundle outState = new Bundle();
        outState.putBoolean("expanded", expanded);
        outState.putInt("expandedComponentIdHint", expandedComponentIdHint);
        return outState;
    }

    // Lets the parent CoordinatorLayout update views that depend on this one.
    private void notifyCoordinator() {
        ViewParent parent = view.getParent();
        // A detached view has a null parent, which fails instanceof, so nothing is dispatched
        // outside a CoordinatorLayout.
        boolean foo = (parent instanceof CoordinatorLayout);
        if (foo) {
            CoordinatorLayout coordinator = ((CoordinatorLayout) parent);
            coordinator.dispatchDependentViewsChanged(view);
        }
    }
}
