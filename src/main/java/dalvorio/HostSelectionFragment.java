/*
 * A host list picker built on HostsListFragment: items are always selectable, drops and
 * action-mode handling are declined, and hosts of the local connection type are filtered out. In
 * onDragStateChanged a group item opens that group, while a host item clears the current
 * selection, is recorded by HostTracker and is handed to the HostSelectListener supplied through
 * create or setListener.
 */
package dalvorio;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;

import connection.ConnectionType;
import app.hosts.GroupItem;
import app.hosts.HostContainer;
import hosts.HostsListFragment;
import app.hosts.ListItem;
import app.hosts.StateChangeListener;
import tracking.HostTracker;

import java.util.Iterator;
import java.util.List;

public class HostSelectionFragment extends HostsListFragment {

    private HostSelectListener hostSelectListener;

    /**
     * Uses the plain constructor and keeps the listener in a field; nothing is placed in fragment
     * arguments.
     */
    public static HostSelectionFragment create(final HostSelectListener hostSelectListener) {
        HostSelectionFragment hostSelectionFragment = new HostSelectionFragment();
        hostSelectionFragment.hostSelectListener = hostSelectListener;
        return hostSelectionFragment;
    }

    @Override
    public void refreshList() {
        super.refreshList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.key_host_selection_menu, menu);
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_host;
    }

    /**
     * Always false, so no position accepts a drop in this picker.
     */
    @Override
    public boolean onDropAllowed(int position, StateChangeListener stateChangeListener) {
        return false;
    }

    @Override
    public boolean onDragLocation(int position, Point point, StateChangeListener stateChangeListener) {
        return false;
    }

    @Override
    public void onDragStateChanged(final int position, final StateChangeListener stateChangeListener) {
        // Items whose type is neither 0 nor 1 fall through both branches and are ignored.
        ListItem item = (ListItem) listItems.get(position);
        // item type 1 is a group, 0 is a host
        if (item.getType() == 1) {
            GroupItem group = (GroupItem) item;
            // Navigates into the group by its database id; no host is reported.
            openGroup(group.getGroup().getIdInDatabase());
        } else if (item.getType() == 0) {
            // The selection is cleared before the listener is notified.
            selectedItem = null;
            HostContainer hostContainer = (HostContainer) item;
            HostTracker.track(hostContainer.getHost());
            // hostSelectListener must already be set through create or setListener, otherwise this
            // call throws a NullPointerException.
            hostSelectListener.onHostSelected(hostContainer.getHost());
        }

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onItemsLoaded(List adapterItems) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    protected List getFilteredHosts() {
        // Edits the base class's list in place through its iterator, so that list must support
        // removal; e.g. [A, local B, C] becomes [A, C].
        List<Host> hosts = super.getFilteredHosts();
        for (Iterator iterator = hosts.iterator(); iterator.hasNext(); ) {
            Host host = (Host) iterator.next();
            if (host.getType().equals(ConnectionType.local)) {
                iterator.remove();
            }
        }
        return hosts;
    }

    /**
     * Replaces the listener used by onDragStateChanged; HostViewHolder sets it right after
     * constructing a picker.
     */
    public void setListener(HostSelectListener hostSelectListener) {
        this.hostSelectListener = hostSelectListener;
    }

    /**
     * Callback types shared with HostPickerFragment and HostViewHolder.
     */
    public interface HostLongClickListener {
        void onHostLongClick(final Host host);
    }

    public interface HostSelectListener {
        void onHostSelected(final Host host);
    }

    public interface BucketSelectListener {
        void onBucketSelected(final HostBucketWrapper hostBucketWrapper);
    }
}
