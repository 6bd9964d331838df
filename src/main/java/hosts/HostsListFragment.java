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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import actions.ItemActionListener;
import app.di.DependencyContainer;
import app.hosts.DragCallbacks;
import app.hosts.GroupItem;
import app.hosts.GroupPathView;
import app.hosts.ButtonContainer;
import com.server.auditor.ssh.client.app.TermiusStorage;
import app.hosts.HeaderContainer;
import app.hosts.HostActionHandler;
import app.hosts.HostContainer;
import app.hosts.ListItem;
import app.hosts.SortTypes;
import app.hosts.StateChangeListener;
import app.hosts.list.ConnectionsRecyclerAdapter;
import app.onboarding.screens.EmptyStateController;
import app.util.SearchViewController;
import contracts.ProxyEditorContract;
import encryption.EncryptionSupport;
import hostdetails.ActionModeHelper;
import viewholders.ConnectionViewHolder;

/**
 * A list of the saved groups and hosts, one group level at a time: the subgroups of the open
 * group, then its hosts, in the vaults the filter shows and in the stored sort order. A tap on a
 * group opens it; a long press on a host starts a selection of hosts whose action mode offers to
 * edit or duplicate one of them or to delete them. A search lists the groups and hosts of every level whose
 * title or address holds the query. Subclasses can list groups only, as the group picker does, or
 * pick hosts and groups, as the snippet run picker does: which rows a selection takes is set in
 * selectionOptions.
 */
public abstract class HostsListFragment extends Fragment implements ProxyEditorContract, DragCallbacks,
        ActionMode.Callback {

    /**
     * Which hosts the list offers: all of them, or only those with an SSH config, the ones that
     * SFTP can open.
     */
    public enum SelectionMode {
        HOSTS,
        SFTP
    }

    /**
     * What the adapter shows; cleared and refilled in place, since the adapter holds this list.
     */
    protected final ArrayList<ListItem> listItems = new ArrayList<>();
    /**
     * The host row last tapped while the list is selectable; null when none.
     */
    protected ListItem selectedItem;
    protected final EmptyStateController emptyState = new EmptyStateController();
    protected final GroupDBAdapter groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
    /**
     * The open group; null at the top level.
     */
    protected Long parentGroupId;
    /**
     * The vault that the group picker offers groups of.
     */
    protected Long encryptedWithFilter;
    protected ConnectionsRecyclerAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * The action mode of the running selection.
     */
    protected final ActionModeHelper actionModeController = new ActionModeHelper();
    protected final SelectionOptions selectionOptions = new SelectionOptions();
    /**
     * The search entry of the menu of getMenuResId, when it has one.
     */
    protected MenuItemImpl searchMenuItem;
    private SelectionMode selectionMode = SelectionMode.HOSTS;
    private ItemActionListener hostsListController;
    private String searchQuery = "";
    private GroupPathView pathViewManager;

    /**
     * Whether a selection may start, and which rows it may take.
     */
    public static final class SelectionOptions {
        private Supplier<Boolean> allowedProvider = () -> Boolean.TRUE;
        private Function<ListItem, Boolean> allowedMapper = item -> item instanceof HostContainer;

        public void setAllowedProvider(Supplier<Boolean> allowedProvider) {
            this.allowedProvider = allowedProvider;
        }

        public void setAllowedMapper(Function<ListItem, Boolean> allowedMapper) {
            this.allowedMapper = allowedMapper;
        }

        boolean isAllowed(ListItem item) {
            return allowedProvider.get() && allowedMapper.apply(item);
        }
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Shows the content of the group; null shows the top level.
     */
    public void openGroup(Long groupId) {
        parentGroupId = groupId;
        refreshList();
    }

    /**
     * The open group; null at the top level.
     */
    public Long getOpenGroupId() {
        return parentGroupId;
    }

    /**
     * Lists what matches the query at any level; an empty query goes back to the open group.
     */
    public void setSearchQuery(String query) {
        searchQuery = query == null ? "" : query.trim();
        refreshList();
    }

    @Override
    public int getTitleResId() {
        return R.string.nav_hosts;
    }

    protected boolean isGroupsOnly() {
        return false;
    }

    protected boolean isNavigationEnabled() {
        return true;
    }

    protected boolean isSelectorMode() {
        return false;
    }

    /**
     * A picker selects rows for its caller: its selection has no edit, duplicate or delete.
     */
    protected boolean isPickerMode() {
        return false;
    }

    /**
     * The menu of the list, whose search entry searches it; none by default.
     */
    public int getMenuResId() {
        return 0;
    }

    /**
     * Sets which rows a selection takes: hosts by default.
     */
    public void configureSelectionOptions() {
        selectionOptions.setAllowedProvider(() -> Boolean.TRUE);
        selectionOptions.setAllowedMapper(item -> item instanceof HostContainer);
    }

    /**
     * Whether the list shows its empty state: when it holds nothing.
     */
    protected boolean isRootLevelEmpty() {
        return listItems.isEmpty();
    }

    /**
     * Puts the path bar of the open group into the container; a tap on an entry opens its group.
     */
    public void setContainerView(ViewGroup container) {
        showPathView(container);
    }

    protected void showPathView(ViewGroup container) {
        pathViewManager = new GroupPathView(container.getContext(), container, view -> {
            long groupId = ((ConnectionViewHolder) view.getTag()).id;
            openGroup(groupId == -1L ? null : groupId);
        }, null);
        pathViewManager.setSelectedGroup(getOpenGroupId());
    }

    /**
     * The page of the list left the screen: the selection ends.
     */
    public void onPageHidden() {
        clearSelection();
    }

    /**
     * The path bar left the screen with the list, which comes back at the top level.
     */
    public void onContainerCleared() {
        openGroup(null);
    }

    protected int getLayoutId() {
        return R.layout.swipable_recycler_fragment;
    }

    /**
     * The options menu of the screen; none by default.
     */
    protected void inflateMenu(Menu menu, MenuInflater inflater) {
    }

    protected boolean handleMenuItem(MenuItem item) {
        return false;
    }

    /**
     * The groups of the list whose parent is the given group.
     */
    protected List filterGroups(List list, Long groupId) {
        List<GroupDBModel> result = new ArrayList<>();
        for (Object item : list) {
            GroupDBModel group = (GroupDBModel) item;
            if (Objects.equals(group.getParentGroupId(), groupId)) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * Rows listed after the groups and hosts; none by default.
     */
    protected List getAdditionalItems() {
        return new ArrayList<ListItem>();
    }

    /**
     * Reads the groups and hosts of the open group again; does nothing while the view does not
     * exist.
     */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        actionModeController.finish();
        listItems.clear();
        listItems.addAll(buildItems());
        if (selectedItem != null && !listItems.contains(selectedItem)) {
            selectedItem = null;
        }
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        onItemsLoaded(listItems);
    }

    /**
     * Called after each reload with the listItems shown.
     */
    public void onItemsLoaded(List adapterItems) {
        emptyState.update(isRootLevelEmpty(), searchQuery);
        if (pathViewManager != null) {
            pathViewManager.setSelectedGroup(getOpenGroupId());
        }
    }

    /**
     * Whether a tapped host stays marked as the selected item.
     */
    protected boolean isSelectable() {
        return false;
    }

    /**
     * The hosts of the open group, or those that match the search, that the selection mode and
     * the vault filter let through.
     */
    protected List getHostList() {
        return getFilteredHosts();
    }

    protected List getFilteredHosts() {
        List<Host> hosts = EncryptionSupport.getInstance()
                .filterHosts(DependencyContainer.getInstance().getHostsRepository().getHosts());
        hosts = new ArrayList<>(hosts);
        for (Iterator<Host> iterator = hosts.iterator(); iterator.hasNext(); ) {
            Host host = iterator.next();
            Long hostGroupId = host.getGroup() != null ? host.getGroup().getIdInDatabase() : null;
            boolean listed = isSearching()
                    ? matchesSearch(host.getAlias()) || matchesSearch(host.getHost())
                    : Objects.equals(hostGroupId, parentGroupId);
            if (!listed || (selectionMode == SelectionMode.SFTP && host.getSshProperties() == null)) {
                iterator.remove();
            }
        }
        return hosts;
    }

    /**
     * Receives the taps on hosts (onItemAction with the host's local id) and the deletion of
     * selected hosts (onItemsAction with their local ids).
     */
    public void setHostsListController(ItemActionListener hostsListController) {
        this.hostsListController = hostsListController;
    }

    /**
     * The hosts of the running selection; empty when none runs.
     */
    protected ArrayList<Host> getSelectedHosts() {
        ArrayList<Host> hosts = new ArrayList<>();
        if (adapter != null) {
            for (int position : adapter.getSelectedPositions()) {
                hosts.add(((HostContainer) listItems.get(position)).getHost());
            }
        }
        return hosts;
    }

    /**
     * Selects the listed hosts with these local ids, starting the selection if it does not run.
     */
    protected void selectHosts(List<Long> hostIds) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < listItems.size(); i++) {
            ListItem item = listItems.get(i);
            if (item instanceof HostContainer && hostIds.contains(((HostContainer) item).getHost().getId())
                    && !adapter.isSelected(i)) {
                if (!actionModeController.isActive()) {
                    actionModeController.start((AppCompatActivity) requireActivity(), this);
                }
                adapter.toggleSelection(i);
            }
        }
        if (actionModeController.isActive()) {
            actionModeController.getActionMode().invalidate();
        }
    }

    /**
     * Ends the running selection, if any.
     */
    protected void clearSelection() {
        actionModeController.finish();
    }

    /**
     * Edit is chosen for the one selected host.
     */
    protected void onEditHost(Host host) {
    }

    /**
     * Duplicate is chosen for the one selected host.
     */
    protected void onDuplicateHost(Host host) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        configureSelectionOptions();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getMenuResId() != 0) {
            inflater.inflate(getMenuResId(), menu);
            setupSearch(menu.findItem(R.id.search));
        }
        inflateMenu(menu, inflater);
    }

    private void setupSearch(MenuItem item) {
        if (!(item instanceof MenuItemImpl)) {
            return;
        }
        searchMenuItem = (MenuItemImpl) item;
        SearchViewController searchViewController = new SearchViewController(requireContext(), searchMenuItem);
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

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        ViewGroup emptyViewContainer = rootView.findViewById(R.id.empty_view_container);
        View emptyView = inflater.inflate(R.layout.hosts_empty_layout, emptyViewContainer);
        emptyState.setEmptyView(emptyView);
        emptyState.setHint(isSelectorMode() ? R.string.empty_hint_groups : R.string.empty_hint_hosts);
        emptyState.setSearchHintView(rootView.findViewById(R.id.search_hint));

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ConnectionsRecyclerAdapter(listItems, this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onDestroyView() {
        actionModeController.finish();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDragStateChanged(int position, StateChangeListener stateChangeListener) {
        onItemClick(position, stateChangeListener);
    }

    @Override
    public boolean onDragLocation(int position, Point point, StateChangeListener stateChangeListener) {
        return onItemLongClickAt(position, point, stateChangeListener);
    }

    @Override
    public boolean onDropAllowed(int position, StateChangeListener stateChangeListener) {
        return onItemLongClick(position, stateChangeListener);
    }

    public void onItemClick(int position, StateChangeListener stateChangeListener) {
        if (position >= listItems.size()) {
            return;
        }
        ListItem item = listItems.get(position);
        if (actionModeController.isActive()) {
            toggleHost(position, stateChangeListener);
        } else if (item instanceof GroupItem) {
            if (isNavigationEnabled()) {
                searchQuery = "";
                openGroup(((GroupItem) item).getGroup().getIdInDatabase());
            }
        } else if (item instanceof ButtonContainer && hostsListController instanceof HostActionHandler) {
            ((HostActionHandler) hostsListController).onFinished();
        } else if (item instanceof HostContainer) {
            if (isSelectable()) {
                selectedItem = item;
            }
            if (hostsListController != null) {
                hostsListController.onItemAction(((HostContainer) item).getHost().getId());
            }
        }
    }

    public boolean onItemLongClickAt(int position, Point point, StateChangeListener stateChangeListener) {
        if (position >= listItems.size() || !selectionOptions.isAllowed(listItems.get(position))) {
            return false;
        }
        if (!actionModeController.isActive()) {
            actionModeController.start((AppCompatActivity) requireActivity(), this);
        }
        toggleHost(position, stateChangeListener);
        return true;
    }

    public boolean onItemLongClick(int position, StateChangeListener stateChangeListener) {
        return onItemLongClickAt(position, null, stateChangeListener);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionModeController.onCreate(mode, menu, isPickerMode() ? 0 : R.menu.hosts_contextual_menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selectedCount = adapter != null ? adapter.getSelectedItemCount() : 0;
        mode.setTitle(getString(R.string.d_selected, selectedCount));
        for (int itemId : new int[]{R.id.edit, R.id.duplicate}) {
            MenuItem item = mode.getMenu().findItem(itemId);
            if (item != null) {
                item.setVisible(selectedCount == 1);
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (adapter == null) {
            return false;
        }
        if (item.getItemId() == R.id.edit || item.getItemId() == R.id.duplicate) {
            ArrayList<Host> selected = getSelectedHosts();
            mode.finish();
            if (selected.size() == 1 && item.getItemId() == R.id.edit) {
                onEditHost(selected.get(0));
            } else if (selected.size() == 1) {
                onDuplicateHost(selected.get(0));
            }
            return true;
        }
        if (item.getItemId() != R.id.delete) {
            return false;
        }
        List<Integer> positions = adapter.getSelectedPositions();
        long[] hostIds = new long[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            hostIds[i] = ((HostContainer) listItems.get(positions.get(i))).getHost().getId();
        }
        mode.finish();
        if (hostsListController != null) {
            hostsListController.onItemsAction(hostIds, true);
        }
        refreshList();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeController.onDestroy();
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    private void toggleHost(int position, StateChangeListener stateChangeListener) {
        if (!selectionOptions.isAllowed(listItems.get(position)) || adapter == null) {
            return;
        }
        adapter.toggleSelection(position);
        stateChangeListener.onStateChanged(adapter.isSelected(position), 0);
        if (adapter.getSelectedItemCount() == 0) {
            actionModeController.finish();
        } else {
            actionModeController.getActionMode().invalidate();
        }
    }

    private boolean isSearching() {
        return !searchQuery.isEmpty();
    }

    private boolean matchesSearch(String text) {
        return !TextUtils.isEmpty(text)
                && text.toLowerCase(Locale.ROOT).contains(searchQuery.toLowerCase(Locale.ROOT));
    }

    /**
     * The subgroups of the open group under a "Groups" header, each with the count of hosts it
     * holds at any depth, then its hosts in the stored sort order under a "Hosts" header.
     */
    private List<ListItem> buildItems() {
        List<ListItem> result = new ArrayList<>();
        // The team entry opens team presence; it heads the top level of the hub's list for an account in a team.
        if (hostsListController instanceof HostActionHandler && parentGroupId == null && !isSearching()
                && TermiusStorage.getInstance().isSyncedTeam()) {
            result.add(new ButtonContainer());
        }
        List<GroupDBModel> groups = EncryptionSupport.getInstance().filterGroups(groupDbAdapter.getItemListWhichNotDeleted());
        List<ListItem> groupItems = new ArrayList<>();
        if (isSearching()) {
            for (GroupDBModel group : groups) {
                if (matchesSearch(group.getTitle())) {
                    groupItems.add(new GroupItem(group));
                }
            }
        } else {
            for (Object group : filterGroups(groups, parentGroupId)) {
                groupItems.add(new GroupItem((GroupDBModel) group));
            }
        }
        for (ListItem item : groupItems) {
            GroupDBModel group = ((GroupItem) item).getGroup();
            group.setCountAllNestedHosts(countNestedHosts(group.getIdInDatabase()));
        }
        if (!groupItems.isEmpty()) {
            result.add(new HeaderContainer(getString(R.string.hosts_header_groups)));
            result.addAll(groupItems);
        }
        if (!isGroupsOnly()) {
            List<HostContainer> hostItems = new ArrayList<>();
            for (Object host : getHostList()) {
                hostItems.add(new HostContainer((Host) host));
            }
            SortTypes.sortAlt(hostItems);
            if (!hostItems.isEmpty()) {
                result.add(new HeaderContainer(getString(R.string.hosts_header_hosts)));
                result.addAll(hostItems);
            }
        }
        result.addAll(getAdditionalItems());
        return result;
    }

    private int countNestedHosts(long groupId) {
        HostsDBAdapter hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        int count = hostsDbAdapter.getItemsCountWhichNotDeleted(groupId);
        for (GroupDBModel child : groupDbAdapter.getItemsListByGroupId(groupId)) {
            count += countNestedHosts(child.getIdInDatabase());
        }
        return count;
    }
}
