/*
 * Binds the known_hosts layout into a holder of its root and four children: two TextViews, a
 * FrameLayout and a RecyclerView. inflate builds the tree, optionally attaches it, and hands it to
 * bind, which resolves the children by id in a fixed order. The first null ends the labeled block,
 * and the id it holds is named in a NullPointerException. When every lookup succeeds, bind returns
 * a new instance through the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of a known host's screen: its address, its key and the hosts saved for it.
 */
public final class KnownHostsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView hostText;

    @NonNull
    public final FrameLayout hostsLayout;

    @NonNull
    public final RecyclerView hostsList;

    @NonNull
    public final TextView keyText;

    private KnownHostsBinding(@NonNull LinearLayout rootView, @NonNull TextView hostText,
                              @NonNull FrameLayout hostsLayout, @NonNull RecyclerView hostsList,
                              @NonNull TextView keyText) {
        this.rootView = rootView;
        this.hostText = hostText;
        this.hostsLayout = hostsLayout;
        this.hostsList = hostsList;
        this.keyText = keyText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates known_hosts. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static KnownHostsBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // Giving parent but passing false applies parent's layout params to the root without
        // attaching it; addView below does the attaching when asked.
        View root = inflater.inflate(R.layout.known_hosts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first required view that is not found.
     */
    @NonNull
    public static KnownHostsBinding bind(@NonNull View rootView) {
        // Must live outside the block so the throw can read it; after a failure it holds exactly
        // the id that was not found.
        int id;
        missingId: {
            id = R.id.host_text;
            TextView hostText = rootView.findViewById(id);
            if (hostText == null) {
                break missingId;
            }

            id = R.id.hosts_layout;
            FrameLayout hostsLayout = rootView.findViewById(id);
            if (hostsLayout == null) {
                break missingId;
            }

            id = R.id.hosts_list;
            // The RecyclerView is only found here; bind gives it no adapter or layout manager.
            RecyclerView hostsList = rootView.findViewById(id);
            if (hostsList == null) {
                break missingId;
            }

            id = R.id.key_text;
            TextView keyText = rootView.findViewById(id);
            if (keyText == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root and throws ClassCastException otherwise.
            return new KnownHostsBinding((LinearLayout) rootView, hostText, hostsLayout, hostsList,
                    keyText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
