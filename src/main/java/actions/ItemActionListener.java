package actions;

/**
 * Acts on list items given by their local ids: one tapped item, or a batch of selected ones.
 */
public interface ItemActionListener {

    void onItemsAction(long[] ids, boolean isSelected);

    void onItemAction(long id);
}
