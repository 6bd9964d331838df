/*
 * Binds one host_item row. bind finds the row's clickable area, title, details text, included OS
 * icon and menu by ID, wraps the icon's view in its own OsIconBinding, and stores them all with
 * the root. Lookups go in a fixed order, and the first missing view ends bind with a
 * NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of a host row: the included OS icon, the host's title, its details line and its
 * menu button.
 */
public final class HostItemBinding {
    @NonNull
    private final View rootView;

    /**
     * Typed as plain View, so any view class under clickable_layout is accepted without a cast.
     */
    @NonNull
    public final View clickableLayout;

    @NonNull
    public final TextView headerText;

    @NonNull
    public final TextView hostDetails;

    /**
     * Nested binding made from the included os_icon view; its inner views are reached through it.
     */
    @NonNull
    public final OsIconBinding osIcon;

    @NonNull
    public final View hostMenu;

    private HostItemBinding(@NonNull View rootView, @NonNull View clickableLayout,
                            @NonNull TextView headerText, @NonNull TextView hostDetails,
                            @NonNull OsIconBinding osIcon, @NonNull View hostMenu) {
        this.rootView = rootView;
        this.clickableLayout = clickableLayout;
        this.headerText = headerText;
        this.hostDetails = hostDetails;
        this.osIcon = osIcon;
        this.hostMenu = hostMenu;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static HostItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates host_item. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static HostItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {
        View root = inflater.inflate(R.layout.host_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HostItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.clickable_layout;
            // findViewById searches the root and its descendants, so the root itself matches if it
            // has the ID.
            View clickableLayout = rootView.findViewById(id);
            if (clickableLayout == null) {
                break missingId;
            }

            id = R.id.header_text;
            TextView headerText = rootView.findViewById(id);
            if (headerText == null) {
                break missingId;
            }

            id = R.id.host_details;
            TextView hostDetails = rootView.findViewById(id);
            if (hostDetails == null) {
                break missingId;
            }

            id = R.id.os_icon;
            View osIcon = rootView.findViewById(id);
            if (osIcon == null) {
                break missingId;
            }
            // Bound as soon as os_icon is found, so anything OsIconBinding.bind throws surfaces
            // before host_menu is looked up.
            OsIconBinding osIconBinding = OsIconBinding.bind(osIcon);

            id = R.id.host_menu;
            View hostMenu = rootView.findViewById(id);
            if (hostMenu == null) {
                break missingId;
            }

            // No cast is needed here, since the root is stored as a plain View.
            return new HostItemBinding(rootView, clickableLayout, headerText, hostDetails,
                    osIconBinding, hostMenu);
        }
        // Only a break reaches here, and id then names the absent view; for example, it is
        // R.id.host_menu when the row has no menu.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
