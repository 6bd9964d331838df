/*
 * Binds fragment_sftp, a LinearLayout root with twelve required child views: linear and frame
 * layouts for the session bar, picker, tablet panel, path and browser parts, two RecyclerViews and
 * a MultiSwipeRefreshLayout. Both inflate overloads end in bind, which finds the twelve views in a
 * fixed order and builds the holder only if every one exists. bind searches with View.findViewById
 * directly, which also matches the root itself if the root carries one of the ids. The @NonNull
 * marks are annotations for tools and check nothing at run time.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;

/**
 * Holds the views of the file list screen: the session bar with the host header, the connection
 * picker, and the file browser with its path bar, file list and action bar.
 */
public final class FragmentSftpBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout browserFooter;

    @NonNull
    public final LinearLayout browserHeader;

    @NonNull
    public final LinearLayout fileListLayout;

    /**
     * Bound from sftp_recyclerView; the field name does not follow the id here, so search for the
     * id when changing the layout.
     */
    @NonNull
    public final RecyclerView filesRecyclerView;

    @NonNull
    public final FrameLayout groupPathLayout;

    @NonNull
    public final FrameLayout hostHeaderContainer;

    @NonNull
    public final RecyclerView hostsRecyclerView;

    @NonNull
    public final LinearLayout pathLayout;

    @NonNull
    public final LinearLayout pickerLayout;

    @NonNull
    public final LinearLayout sessionBar;

    /**
     * Bound from swipeRefreshLayout and typed as MultiSwipeRefreshLayout, so the layout must
     * declare that class, or the assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final MultiSwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final LinearLayout tabletPanel;

    private FragmentSftpBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout browserFooter,
                                @NonNull LinearLayout browserHeader, @NonNull LinearLayout fileListLayout,
                                @NonNull RecyclerView filesRecyclerView, @NonNull FrameLayout groupPathLayout,
                                @NonNull FrameLayout hostHeaderContainer, @NonNull RecyclerView hostsRecyclerView,
                                @NonNull LinearLayout pathLayout, @NonNull LinearLayout pickerLayout,
                                @NonNull LinearLayout sessionBar,
                                @NonNull MultiSwipeRefreshLayout swipeRefreshLayout,
                                @NonNull LinearLayout tabletPanel) {
        this.rootView = rootView;
        this.browserFooter = browserFooter;
        this.browserHeader = browserHeader;
        this.fileListLayout = fileListLayout;
        this.filesRecyclerView = filesRecyclerView;
        this.groupPathLayout = groupPathLayout;
        this.hostHeaderContainer = hostHeaderContainer;
        this.hostsRecyclerView = hostsRecyclerView;
        this.pathLayout = pathLayout;
        this.pickerLayout = pickerLayout;
        this.sessionBar = sessionBar;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tabletPanel = tabletPanel;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSftpBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with a null parent and no attach, so the caller adds getRoot to a
        // container itself.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates fragment_sftp. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static FragmentSftpBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        // false keeps the inflater from attaching, so the return value is the inflated root rather
        // than the parent; the add is done below only when asked.
        View root = inflater.inflate(R.layout.fragment_sftp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires the root to be a LinearLayout, otherwise the cast throws ClassCastException. The
     * first missing view ends the lookup.
     */
    @NonNull
    public static FragmentSftpBinding bind(@NonNull View rootView) {
        // Holds the id being searched, so a break reports the first absent view; if path_layout is
        // missing, the seven ids before it were found and the message names path_layout.
        int id;
        missingId: {
            id = R.id.browser_footer;
            // findViewById checks the root itself and then its descendants, and returns null when
            // no view has the id, which is what triggers the break.
            LinearLayout browserFooter = rootView.findViewById(id);
            if (browserFooter == null) {
                break missingId;
            }

            id = R.id.browser_header;
            LinearLayout browserHeader = rootView.findViewById(id);
            if (browserHeader == null) {
                break missingId;
            }

            id = R.id.file_list_layout;
            LinearLayout fileListLayout = rootView.findViewById(id);
            if (fileListLayout == null) {
                break missingId;
            }

            id = R.id.sftp_recyclerView;
            RecyclerView filesRecyclerView = rootView.findViewById(id);
            if (filesRecyclerView == null) {
                break missingId;
            }

            id = R.id.group_path_layout;
            FrameLayout groupPathLayout = rootView.findViewById(id);
            if (groupPathLayout == null) {
                break missingId;
            }

            id = R.id.host_header_container;
            FrameLayout hostHeaderContainer = rootView.findViewById(id);
            if (hostHeaderContainer == null) {
                break missingId;
            }

            id = R.id.hosts_recycler_view;
            RecyclerView hostsRecyclerView = rootView.findViewById(id);
            if (hostsRecyclerView == null) {
                break missingId;
            }

            id = R.id.path_layout;
            LinearLayout pathLayout = rootView.findViewById(id);
            if (pathLayout == null) {
                break missingId;
            }

            id = R.id.picker_layout;
            LinearLayout pickerLayout = rootView.findViewById(id);
            if (pickerLayout == null) {
                break missingId;
            }

            id = R.id.session_bar;
            LinearLayout sessionBar = rootView.findViewById(id);
            if (sessionBar == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayout;
            MultiSwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tablet_panel;
            LinearLayout tabletPanel = rootView.findViewById(id);
            if (tabletPanel == null) {
                break missingId;
            }

            // The cast happens after all twelve lookups, so a root of another class throws only
            // once every child has been found.
            return new FragmentSftpBinding((LinearLayout) rootView, browserFooter, browserHeader,
                    fileListLayout, filesRecyclerView, groupPathLayout, hostHeaderContainer,
                    hostsRecyclerView, pathLayout, pickerLayout, sessionBar, swipeRefreshLayout,
                    tabletPanel);
        }
        // Reached only by a break; the resource name in the message identifies the entry, for
        // example a missing tablet_panel after the other eleven were found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
