/*
 * Binds the premium menu header layout to typed fields. inflate builds the view tree from
 * premium_menu_header and hands its root to bind, which finds nine children by id and returns one
 * immutable holder. Callers can either inflate a fresh header or bind a root that is already
 * inflated; both paths end in the same lookups. A missing child stops binding with a
 * NullPointerException naming that id, so a holder with null fields is never built.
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
 * Holds the views of the premium_menu_header layout, looked up once in bind.
 */
public final class PremiumMenuHeaderBinding {
    /**
     * The root passed to bind, cast to LinearLayout only after all nine lookups succeed; a root of
     * another view type makes that cast throw ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextView firstLetter;

    /**
     * An app widget type: bind accepts the view under notification_bell only if it is a
     * NotificationBellView, since the generic findViewById result is cast when assigned to the
     * typed local.
     */
    @NonNull
    public final NotificationBellView notificationBell;

    /**
     * Typed as a plain View, so any kind of view under loading_indicator satisfies bind.
     */
    @NonNull
    public final View loadingIndicator;

    @NonNull
    public final TextView proBadge;

    @NonNull
    public final ImageView smallUpgradeIcon;

    @NonNull
    public final TextView starterBadge;

    @NonNull
    public final TextView trialBadge;

    private PremiumMenuHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatarImage, @NonNull TextView emailText, @NonNull TextView firstLetter, @NonNull NotificationBellView notificationBell, @NonNull View loadingIndicator, @NonNull TextView proBadge, @NonNull ImageView smallUpgradeIcon, @NonNull TextView starterBadge, @NonNull TextView trialBadge) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.emailText = emailText;
        this.firstLetter = firstLetter;
        this.notificationBell = notificationBell;
        this.loadingIndicator = loadingIndicator;
        this.proBadge = proBadge;
        this.smallUpgradeIcon = smallUpgradeIcon;
        this.starterBadge = starterBadge;
        this.trialBadge = trialBadge;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates premium_menu_header. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static PremiumMenuHeaderBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater still uses parent to build layout params for root
        // but does not add it; with a null parent, root gets no parent layout params.
        View root = inflater.inflate(R.layout.premium_menu_header, parent, false);
        if (attachToParent) {
            // Adds root as the last child of parent; a null parent here throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static PremiumMenuHeaderBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it still names the child that
        // was not found; for example, if email_text is absent, id equals R.id.email_text when the
        // block is left.
        int id;
        // The block ends in a return, so the code after it runs only after a break.
        missingId: {
            id = R.id.avatar_image;
            // findViewById searches rootView and its descendants and returns null when no view has
            // the id.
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

            id = R.id.loading_indicator;
            View loadingIndicator = rootView.findViewById(id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = R.id.pro_badge;
            TextView proBadge = rootView.findViewById(id);
            if (proBadge == null) {
                break missingId;
            }

            id = R.id.small_upgrade_icon;
            ImageView smallUpgradeIcon = rootView.findViewById(id);
            if (smallUpgradeIcon == null) {
                break missingId;
            }

            id = R.id.starter_badge;
            TextView starterBadge = rootView.findViewById(id);
            if (starterBadge == null) {
                break missingId;
            }

            id = R.id.trial_badge;
            TextView trialBadge = rootView.findViewById(id);
            if (trialBadge == null) {
                break missingId;
            }

            return new PremiumMenuHeaderBinding((LinearLayout) rootView, avatarImage, emailText, firstLetter, notificationBell, loadingIndicator, proBadge, smallUpgradeIcon, starterBadge, trialBadge);
        }
        // getResourceName yields the qualified package:type/entry name of the id, which goes into
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
