/*
 * Binds the fragment_charset layout: a LinearLayout root with a cancel Button, a message TextView,
 * a RecyclerView and a title TextView. inflate builds the tree and defers to bind. bind finds each
 * child with View.findViewById, which searches the root and all its descendants, and returns a
 * binding only when all four exist. The @NonNull fields are set once in the private constructor,
 * so holders of a binding need no null checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the charset list: the current and default charsets, the list and its cancel button.
 */
public final class FragmentCharsetBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final TextView message;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView title;

    private FragmentCharsetBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
                                   @NonNull TextView message, @NonNull RecyclerView recyclerView,
                                   @NonNull TextView title) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.message = message;
        this.recyclerView = recyclerView;
        this.title = title;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates fragment_charset. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static FragmentCharsetBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // With attachToRoot false the layout's root is returned. If parent is null, the root also
        // gets no layout params from a container.
        View root = inflater.inflate(R.layout.fragment_charset, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first required view that is not found.
     */
    @NonNull
    public static FragmentCharsetBinding bind(@NonNull View rootView) {
        int id;
        // Lookups go cancel_button, message, recycler_view, title, and each sets id before
        // searching, so a break leaves the failing id. A layout without recycler_view throws
        // naming it, and title is never searched.
        missingId: {
            id = R.id.cancel_button;
            Button cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = rootView.findViewById(id);
            if (message == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            return new FragmentCharsetBinding((LinearLayout) rootView, cancelButton, message, recyclerView,
                    title);
        }
        // getResourceName yields the package:type/entry form of the id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
