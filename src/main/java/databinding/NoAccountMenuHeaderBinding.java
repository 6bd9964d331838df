/*
 * Binds the menu header shown without an account: a LinearLayout root with an animated image, a
 * notification bell and a security alert label. inflate builds the tree and hands it to bind. bind
 * finds the three children through the platform findViewById and throws NullPointerException for
 * the first one not found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.server.auditor.ssh.client.widget.NotificationBellView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the no_account_menu_header layout, looked up once in bind.
 */
public final class NoAccountMenuHeaderBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView animatedImage;

    /**
     * Custom view type. The lookup result is cast on assignment, so a view with this id but of
     * another type fails with ClassCastException rather than the missing-id message.
     */
    @NonNull
    public final NotificationBellView notificationBell;

    @NonNull
    public final TextView securityAlertLabel;

    private NoAccountMenuHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView animatedImage, @NonNull NotificationBellView notificationBell, @NonNull TextView securityAlertLabel) {
        this.rootView = rootView;
        this.animatedImage = animatedImage;
        this.notificationBell = notificationBell;
        this.securityAlertLabel = securityAlertLabel;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates no_account_menu_header. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static NoAccountMenuHeaderBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the returned view is the header root; pass attachToParent
        // true to have it appended to parent.
        View root = inflater.inflate(R.layout.no_account_menu_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static NoAccountMenuHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.animated_image;
            // Unlike the other bindings, this lookup goes through View.findViewById, which
            // searches all descendants and also matches the root itself if it carries this id.
            ImageView animatedImage = rootView.findViewById(id);
            if (animatedImage == null) {
                break missingId;
            }

            id = R.id.notification_bell;
            NotificationBellView notificationBell = rootView.findViewById(id);
            if (notificationBell == null) {
                break missingId;
            }

            id = R.id.security_alert_label;
            TextView securityAlertLabel = rootView.findViewById(id);
            if (securityAlertLabel == null) {
                break missingId;
            }

            return new NoAccountMenuHeaderBinding((LinearLayout) rootView, animatedImage, notificationBell, securityAlertLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
