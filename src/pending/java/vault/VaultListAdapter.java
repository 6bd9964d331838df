/*
 * Shows header and vault rows from a list that setVaults replaces as a whole. onCreateViewHolder
 * maps view type 0 to a header holder and 1 to a vault holder. bindItem then binds an item only if
 * its class matches that holder's kind. Stable ids are on, so getItemId gives each row an id from
 * its vault id, or from its view type for non-vault rows.
 */
package vault;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import callbacks.VaultListCallback;

import databinding.VaultHeaderItemBinding;
import databinding.VaultListItemBinding;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VaultListAdapter extends RecyclerView.Adapter {
    public static final int maxItems = 8;
    public static final Companion companion = new Companion(null);

    /**
     * Owned by the adapter. setVaults copies the elements in, so later changes to the caller's
     * list do not show until setVaults is called again.
     */
    private final List vaults;

    private final VaultListCallback actionCallback;

    public VaultListAdapter(VaultListCallback actionCallback) {
        this.actionCallback = actionCallback;
        this.vaults = new ArrayList();
        // With stable ids, RecyclerView matches rows across changes by getItemId rather than by
        // position.
        setHasStableIds(true);
    }

    /**
     * Binds only when the item is an instance of clazz. A mismatch is skipped silently, leaving
     * the holder with its earlier content.
     */
    private final void dispatchItem(BaseViewHolder holder, Object item, Class<?> clazz) {
        if (clazz.isInstance(item)) {
            final Object cast = clazz.cast(item);
            if (cast != null) {
                holder.bind(cast);
            }
        }
    }

    public void bindItem(BaseViewHolder holder, int position) {
        VaultListItem item = (VaultListItem) vaults.get(position);
        // Header holders accept only VaultHeaderItem, and vault holders accept only VaultItem.
        if (holder instanceof VaultHeaderViewHolder) {
            dispatchItem(holder, item, VaultHeaderItem.class);
        } else if (holder instanceof VaultViewHolder) {
            dispatchItem(holder, item, VaultItem.class);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        final LayoutInflater from = LayoutInflater.from(parent.getContext());
        // An item whose getViewType is neither 0 nor 1 makes this throw when its row is created.
        if (viewType == 0) {
            VaultHeaderItemBinding headerBinding = VaultHeaderItemBinding.inflate(from, parent, false);
            VaultListCallback vaultListCallback = actionCallback;
            holder = new VaultHeaderViewHolder(headerBinding, vaultListCallback);
        } else if (viewType == 1) {
            VaultListItemBinding itemBinding = VaultListItemBinding.inflate(from, parent, false);
            VaultListCallback vaultListCallback = actionCallback;
            holder = new VaultViewHolder(itemBinding, vaultListCallback);
        } else {
            throw new IllegalArgumentException("Unsupported view type");
        }

        return holder;
    }

    public final void setVaults(List list) {
        vaults.clear();
        vaults.addAll(list);
        // Every row is rebound after the list is swapped. Clearing first means an empty list
        // empties the adapter.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return vaults.size();
    }

    /**
     * Vault rows use their vault id, so vault id 42 gives id 42, and a missing id gives -1024.
     * Header and placeholder rows use their view type as the id. A position outside the list gives
     * -1 instead of throwing. Any other item class throws NoWhenBranchMatchedException.
     */
    @Override
    public long getItemId(int i) {
        long d;
        try {
            VaultListItem obj = (VaultListItem) vaults.get(i);

            int viewType;
            if (obj instanceof VaultHeaderItem) {
                viewType = obj.getViewType();
            } else if (obj instanceof VaultItem) {
                Long vaultId = ((VaultItem) obj).getVault().getId();
                return vaultId != null ? vaultId : -1024;
            } else if (obj instanceof SelectableVaultItem) {
                Long vaultId = ((SelectableVaultItem) obj).getVault().getId();
                return vaultId != null ? vaultId : -1024;
            } else {
                if (!(obj instanceof VaultPlaceholderItem)) {
                    throw new NoWhenBranchMatchedException();
                }
                viewType = obj.getViewType();
            }
            d = viewType;
        } catch (IndexOutOfBoundsException unused) {
            d = -1;
        }
        return d;
    }

    @Override
    public int getItemViewType(int i) {
        // Unlike getItemId, an out-of-range position throws here.
        return ((VaultListItem) vaults.get(i)).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds for every holder built by onCreateViewHolder, since both kinds extend
        // BaseViewHolder.
        bindItem((BaseViewHolder) viewHolder, i);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

}
