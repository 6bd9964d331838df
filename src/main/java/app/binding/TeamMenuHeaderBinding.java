/*
 * Gives typed access to the five children of an inflated team_menu_header view. inflate creates
 * the tree and hands it to bind, which looks up each child by id with findViewById and fails fast
 * when one is absent. The result keeps the root and the children, so they are never looked up
 * again.
 */
package app.binding;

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
 * Holds the views of the team_menu_header layout, looked up once in bind.
 */
public final class TeamMenuHeaderBinding {
    /**
     * The root passed to bind, cast to LinearLayout; a root of another class fails with
     * ClassCastException in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextView firstLetter;

    @NonNull
    public final NotificationBellView notificationBell;

    @NonNull
    public final TextView teamNameText;

    private TeamMenuHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatarImage, @NonNull TextView emailText, @NonNull TextView firstLetter, @NonNull NotificationBellView notificationBell, @NonNull TextView teamNameText) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.emailText = emailText;
        this.firstLetter = firstLetter;
        this.notificationBell = notificationBell;
        this.teamNameText = teamNameText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates team_menu_header. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static TeamMenuHeaderBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is given only for layout params. Attaching happens below, so the same bind
        // path runs whether or not the view is attached.
        View root = inflater.inflate(R.layout.team_menu_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static TeamMenuHeaderBinding bind(@NonNull View rootView) {
        // Holds the id being tried, so after a break it names the missing child. For example, if
        // email_text is absent, id is R.id.email_text and the message ends with that resource's
        // name.
        int id;
        missingId: {
            id = R.id.avatar_image;
            // View.findViewById also checks the view itself, so a root carrying this id would
            // match before any child.
            ImageView avatarImage = rootView.findViewById(id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.email_text;
            TextView emailText = rootView.findViewById(id);
            if (emailText == null) {
                break missingId;
            }

            id = R.id.first_letter;
            TextView firstLetter = rootView.findViewById(id);
            if (firstLetter == null) {
                break missingId;
            }

            id = R.id.notification_bell;
            NotificationBellView notificationBell = rootView.findViewById(id);
            if (notificationBell == null) {
                break missingId;
            }

            id = R.id.team_name_text;
            TextView teamNameText = rootView.findViewById(id);
            if (teamNameText == null) {
                break missingId;
            }

            return new TeamMenuHeaderBinding((LinearLayout) rootView, avatarImage, emailText, firstLetter, notificationBell, teamNameText);
        }
        // getResourceName turns the int id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
