/*
 * Binds the divider layout, whose root is kept as any View, to a clickable child and a title
 * TextView. Children are found with View.findViewById, which checks the root itself and every
 * descendant. A one-argument inflate builds the layout with no parent at all.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the row that closes the connection list and offers to add a host.
 */
public final class DividerBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View clickableLayout;

    @NonNull
    public final TextView title;

    private DividerBinding(@NonNull View rootView, @NonNull View clickableLayout,
                           @NonNull TextView title) {
        this.rootView = rootView;
        this.clickableLayout = clickableLayout;
        this.title = title;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DividerBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent nothing is attached, and the XML root's layout attributes are not
        // turned into layout params.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates divider. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static DividerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                         boolean attachToParent) {
        View root = inflater.inflate(R.layout.divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DividerBinding bind(@NonNull View rootView) {
        int id;
        // Looks up clickable_layout, then divider_title. A null from either breaks to the throw
        // with id naming that view.
        missingId: {
            id = R.id.clickable_layout;
            View clickableLayout = rootView.findViewById(id);
            if (clickableLayout == null) {
                break missingId;
            }

            id = R.id.divider_title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // No cast is needed, since the binding keeps the root as a plain View.
            return new DividerBinding(rootView, clickableLayout, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
