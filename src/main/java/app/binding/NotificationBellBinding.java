package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the notification_bell layout, looked up once in bind.
 */
public final class NotificationBellBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView bellIcon;

    private NotificationBellBinding(@NonNull View rootView, @NonNull ImageView bellIcon) {
        this.rootView = rootView;
        this.bellIcon = bellIcon;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates notification_bell. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static NotificationBellBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.notification_bell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static NotificationBellBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.bell_icon;
            ImageView bellIcon = rootView.findViewById(id);
            if (bellIcon == null) {
                break missingId;
            }

            return new NotificationBellBinding((View) rootView, bellIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
