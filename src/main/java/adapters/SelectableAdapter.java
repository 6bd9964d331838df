package adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter with a multi-selection. The selection is kept by item id, so it follows the items when
 * the list is reloaded or re-sorted, and items that left the list drop out of it.
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter {

    private final Set<Long> selectedIds = new LinkedHashSet<>();
    private boolean isSelectionEnabled = true;

    /**
     * The position of the item with the id, or null when the list does not hold it.
     */
    protected abstract Integer getPositionForId(long id);

    public boolean isSelected(int position) {
        return selectedIds.contains(getItemId(position));
    }

    /**
     * Whether items can be selected at all.
     */
    public void setSelectionEnabled(boolean isSelectionEnabled) {
        this.isSelectionEnabled = isSelectionEnabled;
    }

    /**
     * Flips the selection of the item at the position; false when the position holds no item or
     * selection is off.
     */
    public boolean toggleSelection(int position) {
        if (!isSelectionEnabled || position < 0 || position >= getItemCount()) {
            return false;
        }
        long id = getItemId(position);
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyItemChanged(position);
        return true;
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedIds.size());
        for (long id : selectedIds) {
            Integer position = getPositionForId(id);
            if (position != null) {
                positions.add(position);
            }
        }
        Collections.sort(positions);
        return positions;
    }

    public int getSelectedItemCount() {
        return getSelectedPositions().size();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }
}
