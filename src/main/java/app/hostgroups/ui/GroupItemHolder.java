/*
 * Binds a group row of the host list: the group's title, a pluralised count from
 * getCountAllNestedHosts, and a highlight when the row is selected or its group is among the
 * chosen ids.
 */
package app.hostgroups.ui;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Arrays;

import app.binding.RowBinding;
import app.hosts.DragCallbacks;
import app.hosts.GroupItem;

/**
 * Group row: the group's title and how many hosts it holds, its subgroups included.
 */
public final class GroupItemHolder extends SelectableItemViewHolder {

    private final RowBinding binding;
    /**
     * Empty until setSelectedUuids is called, so at first no group counts as chosen.
     */
    private String[] selectedUuids = new String[0];

    public GroupItemHolder(@NonNull RowBinding binding, @NonNull DragCallbacks interactListener) {
        super(binding.getRoot(), interactListener);
        this.binding = binding;
    }

    /**
     * Groups whose local id is in the array are drawn as chosen.
     */
    public void setSelectedUuids(@NonNull String[] selectedUuids) {
        // The array is kept as given and nothing is rebound here; rows already drawn change only
        // when they are bound again.
        this.selectedUuids = selectedUuids;
    }

    @Override
    protected void bindItemContent(@NonNull Object item, boolean isSelected) {
        GroupDBModel group = ((GroupItem) item).getGroup();
        binding.title.setText(group.getTitle());
        int count = group.getCountAllNestedHosts();
        // The count is passed twice: once to pick the plural form, once to fill the number into
        // the text.
        binding.subtitle.setText(itemView.getResources().getQuantityString(R.plurals.group_hosts_count, count, count));
        // Ids match as decimal text of the local id, e.g. local id 42 matches the entry "42".
        boolean chosen = Arrays.asList(selectedUuids).contains(String.valueOf(group.getIdInDatabase()));
        binding.clickableLayout.setActivated(isSelected || chosen);
    }
}
