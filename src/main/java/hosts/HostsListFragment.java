package hosts;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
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
import java.util.Objects;

import actions.ItemActionListener;
import app.di.DependencyContainer;
import app.hosts.DragCallbacks;
import app.hosts.GroupItem;
import app.hosts.HeaderContainer;
import app.hosts.HostContainer;
import app.hosts.ListItem;
import app.hosts.StateChangeListener;
import app.hosts.list.ConnectionsRecyclerAdapter;
import app.onboarding.screens.EmptyStateController;
import contracts.ProxyEditorContract;

/**
 * A list of the saved groups and hosts, one group level at a time: the subgroups of the open
 * group, then its hosts. A tap on a group opens it; a long press on a host starts a selection of
 * hosts whose action mode offers to delete them.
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
    private ConnectionsRecyclerAdapter adapter;
    private SelectionMode selectionMode = SelectionMode.HOSTS;
    private Long currentGroupId;
    private ActionMode actionMode;
    private ItemActionListener hostsListController;

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Shows the content of the group; null shows the top level.
     */
    public void openGroup(Long groupId) {
        currentGroupId = groupId;
        refreshList();
    }

    protected Long getCurrentGroupId() {
        return currentGroupId;
    }

    /**
     * Reads the groups and hosts of the open group again; does nothing while the view does not
     * exist.
     */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        if (actionMode != null) {
            actionMode.finish();
        }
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
     * Called after each reload with the items shown.
     */
    public void onItemsLoaded(List adapterItems) {
        emptyState.update(adapterItems.isEmpty(), null);
    }

    /**
     * Whether a tapped host stays marked as the selected item.
     */
    protected boolean isSelectable() {
        return false;
    }

    /**
     * The hosts of the open group that the selection mode lets through.
     */
    protected List getFilteredHosts() {
        List<Host> hosts = new ArrayList<>(DependencyContainer.getInstance().getHostsRepository().getHosts());
        for (Iterator<Host> iterator = hosts.iterator(); iterator.hasNext(); ) {
            Host host = iterator.next();
            Long hostGroupId = host.getGroup() != null ? host.getGroup().getIdInDatabase() : null;
            if (!Objects.equals(hostGroupId, currentGroupId)
                    || (selectionMode == SelectionMode.SFTP && host.getSshProperties() == null)) {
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
                if (actionMode == null) {
                    actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(this);
                }
                adapter.toggleSelection(i);
            }
        }
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /**
     * Ends the running selection, if any.
     */
    protected void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.swipable_recycler_fragment, container, false);
        ViewGroup emptyViewContainer = rootView.findViewById(R.id.empty_view_container);
        View emptyView = inflater.inflate(R.layout.hosts_empty_layout, emptyViewContainer);
        emptyState.setEmptyView(emptyView);
        emptyState.setHint(R.string.empty_hint_hosts);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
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
        if (actionMode != null) {
            actionMode.finish();
        }
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDragStateChanged(int position, StateChangeListener stateChangeListener) {
        if (position >= listItems.size()) {
            return;
        }
        ListItem item = listItems.get(position);
        if (actionMode != null) {
            toggleHost(position, stateChangeListener);
        } else if (item instanceof GroupItem) {
            openGroup(((GroupItem) item).getGroup().getIdInDatabase());
        } else if (item instanceof HostContainer) {
            if (isSelectable()) {
                selectedItem = item;
            }
            if (hostsListController != null) {
                hostsListController.onItemAction(((HostContainer) item).getHost().getId());
            }
        }
    }

    @Override
    public boolean onDragLocation(int position, Point point, StateChangeListener stateChangeListener) {
        if (position >= listItems.size() || !(listItems.get(position) instanceof HostContainer)) {
            return false;
        }
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(this);
        }
        toggleHost(position, stateChangeListener);
        return true;
    }

    @Override
    public boolean onDropAllowed(int position, StateChangeListener stateChangeListener) {
        return onDragLocation(position, null, stateChangeListener);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.hosts_contextual_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(getString(R.string.d_selected, adapter != null ? adapter.getSelectedItemCount() : 0));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.delete || adapter == null) {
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
        actionMode = null;
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    private void toggleHost(int position, StateChangeListener stateChangeListener) {
        if (!(listItems.get(position) instanceof HostContainer) || adapter == null) {
            return;
        }
        adapter.toggleSelection(position);
        stateChangeListener.onStateChanged(adapter.isSelected(position), 0);
        if (adapter.getSelectedItemCount() == 0) {
            actionMode.finish();
        } else {
            actionMode.invalidate();
        }
    }

    /**
     * The subgroups of the open group under a "Groups" header, each with the count of hosts it
     * holds at any depth, then its hosts under a "Hosts" header.
     */
    private List<ListItem> buildItems() {
        GroupDBAdapter groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        List<ListItem> result = new ArrayList<>();
        List<ListItem> groupItems = new ArrayList<>();
        for (GroupDBModel group : groupDbAdapter.getItemListWhichNotDeleted()) {
            if (Objects.equals(group.getParentGroupId(), currentGroupId)) {
                group.setCountAllNestedHosts(countNestedHosts(group.getIdInDatabase()));
                groupItems.add(new GroupItem(group));
            }
        }
        if (!groupItems.isEmpty()) {
            result.add(new HeaderContainer(getString(R.string.hosts_header_groups)));
            result.addAll(groupItems);
        }
        List<ListItem> hostItems = new ArrayList<>();
        for (Object host : getFilteredHosts()) {
            hostItems.add(new HostContainer((Host) host));
        }
        if (!hostItems.isEmpty()) {
            result.add(new HeaderContainer(getString(R.string.hosts_header_hosts)));
            result.addAll(hostItems);
        }
        return result;
    }

    private int countNestedHosts(long groupId) {
        HostsDBAdapter hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        GroupDBAdapter groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        int count = hostsDbAdapter.getItemsCountWhichNotDeleted(groupId);
        for (GroupDBModel child : groupDbAdapter.getItemsListByGroupId(groupId)) {
            count += countNestedHosts(child.getIdInDatabase());
        }
        return count;
    }
}
