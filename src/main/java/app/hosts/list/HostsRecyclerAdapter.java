/*
 * Adapts a list of ListItem entries to a RecyclerView that supports a single view type, 8, drawn
 * by HostBucketItemHolder. bindItem fills a holder only when the item is a HostBucketItem.
 * getItemId mirrors ConnectionsRecyclerAdapter, except that HostBucketItem ids come from object
 * identity. The list is kept by reference and never changed here, so whoever changes it must
 * notify the adapter.
 */
package app.hosts.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import binding.ItemBucketBinding;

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

import app.hostgroups.ui.HostBucketItemHolder;
import app.hostgroups.ui.ItemViewHolder;

import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

public final class HostsRecyclerAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion();
    /**
     * Any item whose getType returns another value makes onCreateViewHolder throw.
     */
    private static final int viewTypeContainer = 8;
    private final List<ListItem> containerList;
    private final DragCallbacks itemInteractListener;

    public HostsRecyclerAdapter(List<ListItem> containerList, DragCallbacks itemInteractListener) {
        this.containerList = containerList;
        this.itemInteractListener = itemInteractListener;
        // Stable ids let the RecyclerView match views to items by getItemId across list changes.
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type decides the holder, so the list must hold only items whose type is
        // 8.
        return containerList.get(position).getType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case viewTypeContainer:
                return new HostBucketItemHolder(
                        ItemBucketBinding.inflate(inflater, parent, false),
                        itemInteractListener
                );
            default:
                throw new IllegalArgumentException("Unsupported view type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        ListItem item = containerList.get(position);
        // Other item classes get no bind, so the holder keeps its previous content.
        if (holder instanceof HostBucketItemHolder && item instanceof HostBucketItem) {
            ((HostBucketItemHolder) holder).bind((HostBucketItem) item, false);
        }
    }

    @Override
    public int getItemCount() {
        return containerList.size();
    }

    /**
     * Out-of-range positions return -1, and unknown item classes throw
     * NoWhenBranchMatchedException, as in ConnectionsRecyclerAdapter.
     */
    @Override
    public long getItemId(int position) {
        try {
            ListItem item = containerList.get(position);
            if (item instanceof HeaderContainer) {
                return ((HeaderContainer) item).getHeader().hashCode();
            } else if (item instanceof HostContainer) {
                return hostStableId(((HostContainer) item).getHost());
            } else if (item instanceof GroupItem) {
                return groupStableId(((GroupItem) item).getGroup());
            } else if (item instanceof LoadingContainer) {
                return -1269225155;
            } else if (item instanceof ButtonContainer) {
                return -588233312;
            } else if (item instanceof SshKeyItemsAdapter) {
                return -2100243368;
            } else if (item instanceof ButtonItem) {
                return -1835128414;
            } else if (item instanceof HostBucketItem) {
                // An identity hash: two distinct bucket objects usually get different ids even if
                // they are equal. A bucket rebuilt as a new object gets a new id, so the
                // RecyclerView treats it as a different item.
                return System.identityHashCode(item);
            } else if (item instanceof DividerContainer) {
                return 131480711;
            } else if (item instanceof AdContainer) {
                return -1147980343;
            } else if (Objects.equals(item, RateUsContainer.INSTANCE)) {
                return -1L;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } catch (IndexOutOfBoundsException ex) {
            return -1L;
        }
    }

    /**
     * Same formulas as ConnectionsRecyclerAdapter, so a host or group gets the same id in both
     * adapters.
     */
    private long groupStableId(GroupDBModel group) {
        return ("group" + group.getIdInDatabase()).hashCode();
    }

    private long hostStableId(Host host) {
        return ("host" + host.getId()).hashCode();
    }

    public static final class Companion {
        private Companion() {}
    }
}
