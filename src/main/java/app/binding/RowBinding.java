/*
 * Binds the row layout to a holder of a clickable view, an icon, a title and a subtitle. Both
 * inflate overloads end in bind, which uses the platform findViewById on the root. bind returns
 * the holder only after all four children are found, and otherwise throws NullPointerException
 * with the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of a group row: its icon, its title and the line under the title.
 */
public final class RowBinding {
    /**
     * Kept as a plain View: bind casts the root to nothing, so a root of any view type is
     * accepted.
     */
    @NonNull
    private final View rootView;

    /**
     * Plain View type, so whatever view carries clickable_layout is accepted.
     */
    @NonNull
    public final View clickableLayout;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    private RowBinding(@NonNull View rootView, @NonNull View clickableLayout,
                       @NonNull ImageView icon, @NonNull TextView title,
                       @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.clickableLayout = clickableLayout;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static RowBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated row gets no layout params from a parent and is never
        // attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates row. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static RowBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.row, parent, false);
        // Needs a non-null parent; the one-argument overload passes false, so it never reaches
        // this line.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowBinding bind(@NonNull View rootView) {
        // Records the id being looked up; if row_title is missing, the break leaves it at
        // R.id.row_title and the message names that id.
        int id;
        missingId: {
            id = R.id.clickable_layout;
            View clickableLayout = rootView.findViewById(id);
            if (clickableLayout == null) {
                break missingId;
            }

            id = R.id.row_icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.row_title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.row_subtitle;
            TextView subtitle = rootView.findViewById(id);
            if (subtitle == null) {
                break missingId;
            }

            // No cast: rootView is stored exactly as passed.
            return new RowBinding(rootView, clickableLayout, icon, title, subtitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
