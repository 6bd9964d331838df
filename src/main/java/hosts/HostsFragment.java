/*
 * Builds on the hosts list by taking over the activity's toolbar on every resume: the add button
 * opens the host actions sheet, and the bottom bar menu holds the sort entries and the search. A
 * sort choice or a search query ends in refreshList or setSearchQuery of the base class, which
 * rebuild the list in place. A pull to refresh starts a full sync when sync is on and reloads the
 * list from local data at once. The three listeners are set from outside, and any left null makes
 * its action do nothing.
 */
package hosts;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;
import com.server.auditor.ssh.client.widget.VaultsFilterBottomSheet;
import com.server.auditor.ssh.client.widget.VaultsFilterCallback;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.util.List;

import actions.ItemActionListener;
import app.di.DependencyContainer;
import app.hosts.GroupItem;
import app.hosts.HostActionsDialogFragment;
import app.hosts.StateChangeListener;
import app.onboarding.screens.ToolbarController;
import app.util.MenuBinder;
import app.util.SearchViewController;
import connectiondata.QuickConnectData;
import encryption.EncryptionSupport;
import fragments.DuplicateHostFragment;
import kotlin.Unit;
import listeners.ConnectionListener;
import osmodel.OsModelTypeMapper;
import sorting.SortHelper;

/**
 * The hosts screen of the drawer. Taps on hosts and the deletion of selected hosts go to the
 * hosts controller, editing a selected host goes to the connection listener, a long press on a
 * group goes to the groups listener, the add button opens the sheet of new host, new group, local
 * terminal and quick connect, the bottom bar searches and sorts, the vaults filter hides vaults,
 * and back leaves an open group for its parent.
 */
public class HostsFragment extends HostsListFragment implements VaultsFilterCallback {

    /**
     * One controller, attached to the activity again on each resume.
     */
    private final ToolbarController toolbar = new ToolbarController();
    private MultiSwipeRefreshLayout refreshLayout;
    private ItemActionListener groupsActionListener;
    private HostActionsDialogFragment.HostActionsListener hostActionsListener;
    private ConnectionListener connectionListener;
    /**
     * SortHelper gets the key hosts_sort_type and refreshList as its callback, so a sort choice
     * rebuilds the list.
     */
    private final SortHelper sortHelper = new SortHelper("hosts_sort_type", this::refreshList);
    /**
     * Set by setupSearch only when the bottom bar menu has a search entry; handleBackPressed
     * checks it for null.
     */
    private SearchViewController searchViewController;
    /**
     * True while the search is expanded; the toolbar's enabled check reads it on each update.
     */
    private boolean searching;

    /**
     * Receives the long presses on groups (onItemAction with the group's local id).
     */
    public void setGroupsActionListener(ItemActionListener groupsActionListener) {
        this.groupsActionListener = groupsActionListener;
    }

    /**
     * Receives the choices of the sheet that the add button opens.
     */
    public void setHostActionsListener(HostActionsDialogFragment.HostActionsListener listener) {
        this.hostActionsListener = listener;
    }

    /**
     * Receives the host chosen for editing.
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void refresh() {
        refreshList();
    }

    /**
     * Closes an open search, or leaves an open group for its parent, and returns false; otherwise
     * returns true, so the activity handles the press.
     */
    public boolean handleBackPressed() {
        // The search is checked first, so back closes an open search before it leaves a group.
        if (searchViewController != null && searchViewController.isExpanded()) {
            searchViewController.collapse();
            return false;
        }
        // Null is the top level, so there is no group to leave.
        Long groupId = getOpenGroupId();
        if (groupId == null) {
            return true;
        }
        // A group with id 7 and parent 3 opens group 3, and a top-level group opens the top level.
        // A group no longer found also falls back to the top level.
        GroupDBModel group = DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(groupId);
        openGroup(group != null ? group.getParentGroupId() : null);
        return false;
    }

    /**
     * Starts a terminal session to the address of a link without saving a host: Telnet for a
     * telnet link, SSH otherwise.
     */
    public void showQuickConnect(QuickConnectData data) {
        // A link with no address starts nothing.
        if (TextUtils.isEmpty(data.getHost())) {
            return;
        }
        // Port 22 stays 22, while 0 or a negative port becomes null, so no port is set.
        Integer port = data.getPort() > 0 ? data.getPort() : null;
        // An empty user name becomes null rather than an empty string.
        String user = TextUtils.isEmpty(data.getUsername()) ? null : data.getUsername();
        Connection connection;
        // The comparison is exact and null-safe, so a null or upper-case scheme takes the SSH
        // branch.
        if ("telnet".equals(data.getScheme())) {
            // In both branches the address fills the first two text arguments; the host is built
            // only for this session and not stored.
            connection = new Host(0, data.getHost(), data.getHost(), OsModelTypeMapper.OsModelType.none, null, null,
                    new TelnetProperties(port, user, data.getPassword()), null, 0);
        } else {
            connection = new Host(data.getHost(), data.getHost(),
                    new SshProperties(port, user, data.getPassword(), null, null, null, null));
        }
        TerminalConnectionManager.enqueueStartTerminalSession(connection);
    }

    @Override
    public int getTitleResId() {
        return R.string.nav_hosts;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.apply(refreshLayout);
        refreshLayout.setSwipeableChildren(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(this::onPullToRefresh);
        showPathView(rootView.findViewById(R.id.hosts_list_container));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Icon, checks, menu and listeners are all set again here, since the toolbar is shared
        // with other screens.
        toolbar.attach(requireActivity());
        toolbar.setFabIcon(R.drawable.ic_plus_action);
        toolbar.setResumedCheck(this::isResumed);
        toolbar.setOnFabClickListener(v -> showHostActions());
        // Each resume starts with the search marked closed.
        searching = false;
        toolbar.setEnabledCheck(() -> searching);
        toolbar.setMenuRes(R.menu.hosts_bottom_app_bar);
        toolbar.setOnMenuItemClickListener(this::onBottomBarItemClicked);
        // This runs after setMenuRes, so getMenu returns the menu that holds the sort entries.
        sortHelper.setupMenu(toolbar.getMenu());
        // Runs last, because it looks up the search entry in the menu set above.
        setupSearch();
    }

    @Override
    protected void inflateMenu(Menu menu, MenuInflater inflater) {
        // The vault filter sheet gets this fragment as its callback, so its result comes back
        // through reloadVaults or onFilterCanceled. The lambda returns Unit.INSTANCE because it
        // stands for a Kotlin function type.
        MenuBinder.Companion.bindVaultFilter(EncryptionSupport.getInstance(), menu, inflater, () -> {
            new VaultsFilterBottomSheet(this, false)
                    .show(requireActivity().getSupportFragmentManager(), "VaultSelectorBottomSheetDialogTag");
            return Unit.INSTANCE;
        });
    }

    @Override
    public void reloadVaults() {
        refreshList();
    }

    @Override
    public void onFilterCanceled() {
    }

    @Override
    protected void onEditHost(Host host) {
        // With no listener set, the edit choice is ignored.
        if (connectionListener != null) {
            connectionListener.onEditConnection(host);
        }
    }

    @Override
    protected void onDuplicateHost(Host host) {
        // The duplicate screen replaces the content frame and goes on the back stack, so back
        // returns here.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.content_frame, DuplicateHostFragment.newInstance(host)).addToBackStack(null).commit();
    }

    private boolean onBottomBarItemClicked(MenuItem item) {
        // Only the two sort entries are handled, and checking the item marks the chosen one. Any
        // other item returns false and is left to other handlers.
        if (item.getItemId() == R.id.sort_type_by_name || item.getItemId() == R.id.sort_type_by_date) {
            item.setChecked(true);
            sortHelper.onSortTypeSelected(item.getItemId());
            return true;
        }
        return false;
    }

    private void setupSearch() {
        MenuItemImpl item = toolbar.findMenuItem(R.id.search);
        // A menu without a search entry leaves the controller as it was.
        if (item == null) {
            return;
        }
        // A new controller is made on each resume, because the menu is set again.
        searchViewController = new SearchViewController(getActivity(), item);
        searchViewController.applyThemeColors();
        // The add button hides while the search is open, so it leaves the search's clear button free.
        searchViewController.setExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                searching = true;
                toolbar.update();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                searching = false;
                toolbar.update();
                return true;
            }
        });
        // Both a submit and every keystroke set the query, so the list filters as the user types.
        searchViewController.setQueryListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                setSearchQuery(newText);
                return true;
            }
        });
    }

    /**
     * A choice of the add sheet opens another screen; the sheet goes with the hosts screen.
     */
    @Override
    public void onPause() {
        // The tag matches the one used in showHostActions, so the open sheet is found.
        Fragment sheet = getChildFragmentManager().findFragmentByTag(HostActionsDialogFragment.class.getSimpleName());
        if (sheet instanceof HostActionsDialogFragment) {
            ((HostActionsDialogFragment) sheet).dismissAllowingStateLoss();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view; onPullToRefresh checks it for null.
        refreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public boolean onItemLongClickAt(int position, Point point, StateChangeListener stateChangeListener) {
        // Group rows skip the selection and go to the groups listener. Host rows and out-of-range
        // positions fall through to the base class, which returns false when the position is past
        // the end.
        if (position < listItems.size() && listItems.get(position) instanceof GroupItem) {
            // With no listener, a long press on a group does nothing and reports false.
            if (groupsActionListener == null) {
                return false;
            }
            groupsActionListener.onItemAction(((GroupItem) listItems.get(position)).getGroup().getIdInDatabase());
            return true;
        }
        return super.onItemLongClickAt(position, point, stateChangeListener);
    }

    private void showHostActions() {
        // A new sheet is made on each press; a null listener is passed on as it is.
        HostActionsDialogFragment dialog = new HostActionsDialogFragment();
        dialog.setActionListener(hostActionsListener);
        dialog.show(getChildFragmentManager(), HostActionsDialogFragment.class.getSimpleName());
    }

    private void onPullToRefresh() {
        // The list is rebuilt right away from local data and does not wait for the sync. The
        // spinner is stopped at once.
        if (TermiusStorage.getInstance().isSyncEnabled()) {
            DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
        }
        refreshList();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
