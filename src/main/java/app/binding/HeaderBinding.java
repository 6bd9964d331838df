/*
 * Binds the header layout's single TextView. bind looks it up under the given root and throws
 * NullPointerException naming its ID if it is absent. The two inflate methods build the tree and
 * delegate to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the section header row of the lists.
 */
public final class HeaderBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView headerText;

    private HeaderBinding(@NonNull View rootView, @NonNull TextView headerText) {
        this.rootView = rootView;
        this.headerText = headerText;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent, so the root gets no layout parameters from one
        // and is not attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates header. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                        boolean attachToParent) {
        View root = inflater.inflate(R.layout.header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HeaderBinding bind(@NonNull View rootView) {
        int id = R.id.header_text;
        TextView headerText = rootView.findViewById(id);
        if (headerText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new HeaderBinding(rootView, headerText);
    }
}
