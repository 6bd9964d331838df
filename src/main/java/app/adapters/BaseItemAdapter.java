package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of list rows that are found again by their item id.
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter {

    /**
     * The position of the row with the id, or null when the list does not hold it.
     */
    protected abstract Integer findPositionById(long id);
}
