/*
 * Feeds a RecyclerView with a mixed list of items. Each item's getType picks one of four view
 * types, and onCreateViewHolder inflates the matching binding and holder, each wired to the one
 * shared drag-callback listener. onBindViewHolder passes to bindItem, which binds only when the
 * holder and item kinds match. The constructor keeps the caller's list itself, not a copy, and
 * setItems replaces its contents in place, so the caller and the adapter always see the same list.
 */
package app.snippet.picker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BaseItemAdapter;

import app.binding.CreatePackageBinding;
import app.binding.PackageBinding;
import app.binding.TagBinding;
import app.binding.TipBinding;

import app.hosts.DragCallbacks;
import app.hostgroups.ui.ItemViewHolder;

import app.listitems.CreatePackageContainer;
import app.listitems.CreatePackageViewHolder;
import app.listitems.ListItem;
import app.listitems.PackageContainer;
import app.listitems.PackageViewHolder;
import app.listitems.TagContainer;
import app.listitems.TagViewHolder;
import app.listitems.TipContainer;
import app.listitems.TipViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class SnippetListAdapter extends BaseItemAdapter {

    private final ArrayList containerList;
    private final DragCallbacks interactListener;
    public static final int PADDING = 8;

    /**
     * Scans every index in turn and compares getItemId(i) with the id. It returns the first
     * matching index, or null when nothing matches or the list is empty.
     */
    @Override
    protected Integer findPositionById(long id) {
        Integer position = null;

        for (int i = 0; i < this.containerList.size(); ++i) {
            if (this.getItemId(i) == id) {
                position = i;
                return position;
            }
        }

        return null;
    }

    /**
     * Every element is cast to ListItem first, so a non-ListItem element throws
     * ClassCastException. When the holder and item kinds differ, nothing is bound.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        Object element = this.containerList.get(position);
        ListItem item = (ListItem) element;
        if (holder instanceof TipViewHolder && item instanceof TipContainer) {
            ((TipViewHolder) holder).bindTip((TipContainer) item, false);
        } else if (holder instanceof CreatePackageViewHolder && item instanceof CreatePackageContainer) {
            ((CreatePackageViewHolder) holder).bindCreatePackage((CreatePackageContainer) item, false);
        } else if (holder instanceof PackageViewHolder && item instanceof PackageContainer) {
            ((PackageViewHolder) holder).bindPackage((PackageContainer) item, false);
        } else if (holder instanceof TagViewHolder && item instanceof TagContainer) {
            ((TagViewHolder) holder).bindTag((TagContainer) item, false);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ItemViewHolder viewHolder;
        // These cases must match the values ListItem.getType returns: 0 tip, 1 create package, 2
        // package, 3 tag.
        switch (viewType) {
            case 0:
                TipBinding tipBinding = TipBinding.inflate(layoutInflater, parent, false);
                DragCallbacks listener = this.interactListener;
                viewHolder = new TipViewHolder(tipBinding, listener);
                break;
            case 1:
                CreatePackageBinding createPackageBinding = CreatePackageBinding.inflate(layoutInflater, parent, false);
                listener = this.interactListener;
                viewHolder = new CreatePackageViewHolder(createPackageBinding, listener);
                break;
            case 2:
                PackageBinding packageBinding = PackageBinding.inflate(layoutInflater, parent, false);
                listener = this.interactListener;
                viewHolder = new PackageViewHolder(packageBinding, listener);
                break;
            case 3:
                TagBinding tagBinding = TagBinding.inflate(layoutInflater, parent, false);
                listener = this.interactListener;
                viewHolder = new TagViewHolder(tagBinding, listener);
                break;
            default:
                // An unknown type fails here, when the holder is created, instead of showing an
                // empty row.
                throw new IllegalArgumentException("Unsupported view type");
        }

        return viewHolder;
    }

    public final void setItems(List list) {
        // Clear runs before addAll on the same backing list. If the adapter's own list is passed
        // in, clear empties it first and addAll then adds nothing, leaving zero items.
        this.containerList.clear();
        this.containerList.addAll(list);
    }

    @Override
    public int getItemCount() {
        return this.containerList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself, so every item must report 0 to 3 or
        // onCreateViewHolder throws.
        return ((ListItem) this.containerList.get(position)).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder subclasses.
        this.bindItem((ItemViewHolder) holder, position);
    }

    public SnippetListAdapter(ArrayList containerList, DragCallbacks onItemInteractListener) {
        super();
        // Kept by reference, so later changes the caller makes to this list show up in the
        // adapter.
        this.containerList = containerList;
        this.interactListener = onItemInteractListener;
    }

    public static final SnippetListAdapter.Companion COMPANION = new SnippetListAdapter.Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
