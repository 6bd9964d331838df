/*
 * Binds the host_dialog layout's four TextView actions. inflate builds the tree, and bind finds
 * each action by ID in a fixed order and stores it with the CoordinatorLayout root. If any action
 * is missing, bind throws NullPointerException naming the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.server.auditor.ssh.client.R;

/**
 * Holds the actions of the sheet that the hosts screen's add button opens.
 */
public final class HostDialogBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView addLocalHostAction;

    @NonNull
    public final TextView newGroupAction;

    @NonNull
    public final TextView newHostAction;

    @NonNull
    public final TextView quickConnectAction;

    private HostDialogBinding(@NonNull CoordinatorLayout rootView,
                              @NonNull TextView addLocalHostAction,
                              @NonNull TextView newGroupAction, @NonNull TextView newHostAction,
                              @NonNull TextView quickConnectAction) {
        this.rootView = rootView;
        this.addLocalHostAction = addLocalHostAction;
        this.newGroupAction = newGroupAction;
        this.newHostAction = newHostAction;
        this.quickConnectAction = quickConnectAction;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HostDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is inflated without layout parameters from a parent and
        // is left detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates host_dialog. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static HostDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // Inflating with attachToRoot false and then attaching through addView keeps the returned
        // root as the layout's own view, which bind needs for its cast.
        View root = inflater.inflate(R.layout.host_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires the root to be a CoordinatorLayout, otherwise the cast throws ClassCastException.
     */
    @NonNull
    public static HostDialogBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress; a break leaves it naming the first absent
        // action. For example, with new_host_action missing, the message names new_host_action and
        // quick_connect_action is never looked up.
        int id;
        missingId: {
            id = R.id.add_local_host_action;
            TextView addLocalHostAction = rootView.findViewById(id);
            if (addLocalHostAction == null) {
                break missingId;
            }

            id = R.id.new_group_action;
            TextView newGroupAction = rootView.findViewById(id);
            if (newGroupAction == null) {
                break missingId;
            }

            id = R.id.new_host_action;
            TextView newHostAction = rootView.findViewById(id);
            if (newHostAction == null) {
                break missingId;
            }

            id = R.id.quick_connect_action;
            TextView quickConnectAction = rootView.findViewById(id);
            if (quickConnectAction == null) {
                break missingId;
            }

            // Every lookup has succeeded here. The cast is done last, so an outer view of another
            // type is reported only when all four actions exist.
            return new HostDialogBinding((CoordinatorLayout) rootView, addLocalHostAction,
                    newGroupAction, newHostAction, quickConnectAction);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
