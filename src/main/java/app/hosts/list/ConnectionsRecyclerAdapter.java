/*
 * Adapts a shared list of ListItem entries to a RecyclerView. Each item's getType picks the holder
 * class in onCreateViewHolder. bindItem fills a holder only when holder and item classes match,
 * and passes the selection state from SelectableAdapter to host and group rows. getItemId gives
 * each item a stable id: a hash of a prefixed database id for hosts and groups, a hash of the text
 * for headers, and one fixed constant per other item type. getPositionForId maps such an id back
 * to a position.
 */
package app.hosts.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import app.binding.DividerBinding;
import app.binding.HeaderBinding;
import app.binding.HostItemBinding;
import app.binding.RowBinding;

import app.hosts.AdContainer;
import app.hosts.ButtonContainer;
import app.hosts.ButtonItem;
import app.hosts.DividerContainer;
import app.hosts.DragCallbacks;
import app.hosts.GroupItem;
import app.hosts.HeaderContainer;
import app.hosts.HostBucketItem;
import app.hosts.HostContainer;
import app.hosts.ListItem;
import app.hosts.LoadingContainer;
import app.hosts.RateUsContainer;
import app.hosts.SshKeyItemsAdapter;

import app.hostgroups.ui.ClickableItemHolder;
import app.hostgroups.ui.DividerItemHolder;
import app.hostgroups.ui.GroupItemHolder;
import app.hostgroups.ui.HeaderItemHolder;
import app.hostgroups.ui.HostItemHolder;
import app.hostgroups.ui.ItemViewHolder;
import app.hostgroups.ui.LocalSftpItemHolder;

import adapters.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

public final class ConnectionsRecyclerAdapter extends SelectableAdapter {
    public static final Companion Companion = new Companion();
    /**
     * The constructor stores the caller's list itself, so the adapter and the caller see the same
     * contents and replaceItems changes both.
     */
    private final ArrayList<ListItem> items;
    private final DragCallbacks itemInteractListener;
    /**
     * Starts empty and is handed to every GroupItemHolder just before it binds.
     */
    private String[] selectedUuids = new String[0];

    public ConnectionsRecyclerAdapter(ArrayList<ListItem> items, DragCallbacks itemInteractListener) {
        this.items = items;
        this.itemInteractListener = itemInteractListener;
        // With stable ids the RecyclerView keys views by getItemId rather than by position.
        // RecyclerView throws if this is changed after an observer is registered, so it is set in
        // the constructor.
        setHasStableIds(true);
    }

    @Override
    protected Integer getPositionForId(long id) {
        // A linear scan over all positions comparing getItemId, so the first match wins. Two
        // headers with the same text share an id, and the second is never found. Returns null when
        // no position has the id.
        for (int i = 0; i < items.size(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cases map item types to holders: -1 header, 0 host, 1 group, 9 divider, 6 local
        // entry, and 5 and 7 clickable rows with their own layouts.
        switch (viewType) {
            case -1:
                return new HeaderItemHolder(
                        HeaderBinding.inflate(inflater, parent, false)
                );
            case 0:
                return new HostItemHolder(
                        HostItemBinding.inflate(inflater, parent, false),
                        itemInteractListener
                );
            case 1:
                return new GroupItemHolder(
                        RowBinding.inflate(inflater, parent, false),
                        itemInteractListener
                );
            case 9:
                return new DividerItemHolder(
                        DividerBinding.inflate(inflater, parent, false),
                        itemInteractListener
                );
            // Only a SshKeyItemsAdapter item is bound into this holder. See bindItem.
            case 6:
                return new LocalSftpItemHolder(
                        inflater.inflate(R.layout.local_sftp_connection_recycler_item, parent, false),
                        itemInteractListener
                );
            // The team entry of the hosts list; bindItem has no branch for it either.
            case 5:
                return new ClickableItemHolder(
                        inflater.inflate(R.layout.team_presence_entry, parent, false),
                        itemInteractListener
                );
            case 7:
                return new ClickableItemHolder(
                        inflater.inflate(R.layout.cloud_sftp_connection_recycler_item, parent, false),
                        itemInteractListener
                );
            // Any other type throws, including 8, which HostsRecyclerAdapter creates a holder for.
            default:
                throw new IllegalArgumentException("Unsupported view type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        ListItem item = items.get(position);
        // A holder whose class does not match its item, or a divider or clickable row, is left as
        // inflated and never bound.
        if (holder instanceof HostItemHolder && item instanceof HostContainer) {
            ((HostItemHolder) holder).bind(item, isSelected(position));
        } else if (holder instanceof GroupItemHolder && item instanceof GroupItem) {
            GroupItemHolder groupHolder = (GroupItemHolder) holder;
            // The uuids are set before bind so the holder already has them when it fills the row.
            groupHolder.setSelectedUuids(selectedUuids);
            groupHolder.bind(item, isSelected(position));
        } else if (holder instanceof HeaderItemHolder && item instanceof HeaderContainer) {
            ((HeaderItemHolder) holder).bind((HeaderContainer) item, false);
        } else if (holder instanceof LocalSftpItemHolder && item instanceof SshKeyItemsAdapter) {
            ((LocalSftpItemHolder) holder).bind((SshKeyItemsAdapter) item, false);
        }
    }

    /**
     * Clears and then copies, so passing the adapter's own list leaves it empty. Callers must call
     * a notify method afterwards, since none is called here.
     */
    public final void replaceItems(List<ListItem> list) {
        items.clear();
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Host and group ids are the int hashCode of a prefixed string, widened to long: a host with
     * id 42 gets "host42".hashCode(). The prefix keeps host 42 and group 42 from hashing the same
     * string. Header ids repeat when header texts repeat.
     */
    @Override
    public long getItemId(int position) {
        try {
            ListItem item = items.get(position);
            if (item instanceof HeaderContainer) {
                return ((HeaderContainer) item).getHeader().hashCode();
            } else if (item instanceof HostContainer) {
                return hostStableId(((HostContainer) item).getHost());
            } else if (item instanceof GroupItem) {
                return groupStableId(((GroupItem) item).getGroup());
            } else if (item instanceof SshKeyItemsAdapter) {
                // Each of these item types gets one fixed id, so ids stay distinct only while the
                // list holds at most one item of each type.
                return -2100243368;
            } else if (item instanceof LoadingContainer) {
                return -1269225155;
            } else if (item instanceof ButtonContainer) {
                return -588233312;
            } else if (item instanceof ButtonItem) {
                return -1835128414;
            } else if (item instanceof HostBucketItem) {
                return -387919065;
            } else if (item instanceof DividerContainer) {
                return 131480711;
            } else if (item instanceof AdContainer) {
                return -1147980343;
            } else if (Objects.equals(item, RateUsContainer.INSTANCE)) {
                return -1L;
            } else {
                // An item of any other type throws here, and this exception is not caught below.
                throw new NoWhenBranchMatchedException();
            }
        } catch (IndexOutOfBoundsException ex) {
            return -1L;
        }
    }

    /**
     * Based on the database id, so the same group keeps its id across reloads that create new
     * GroupItem objects.
     */
    private long groupStableId(GroupDBModel group) {
        return ("group" + group.getIdInDatabase()).hashCode();
    }

    /**
     * Based on the Host's own id, so a fresh HostContainer for the same host keeps the same stable
     * id.
     */
    private long hostStableId(Host host) {
        return ("host" + host.getId()).hashCode();
    }

    public static final class Companion {
        private Companion() {}
    }
}
