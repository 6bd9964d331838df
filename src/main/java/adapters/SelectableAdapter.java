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

    /**
     * The position of the item with the id, or null when the list does not hold it.
     */
    protected abstract Integer getPositionForId(long id);

    public boolean isSelected(int position) {
        return selectedIds.contains(getItemId(position));
    }

    /**
     * Flips the selection of the item at the position; false when the position holds no item.
     */
    public boolean toggleSelection(int position) {
        if (position < 0 || position >= getItemCount()) {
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
