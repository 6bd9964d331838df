package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the operating system icon that rows include; the icon is the root itself.
 */
public final class OsIconBinding {
    @NonNull
    private final ImageView rootView;

    private OsIconBinding(@NonNull ImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static OsIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates os_icon. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static OsIconBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                        boolean attachToParent) {
        View root = inflater.inflate(R.layout.os_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires the root to be an ImageView, otherwise the cast throws ClassCastException.
     */
    @NonNull
    public static OsIconBinding bind(@NonNull View rootView) {
        return new OsIconBinding((ImageView) rootView);
    }
}
