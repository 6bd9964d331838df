package app.hostgroups.ui;

import androidx.annotation.NonNull;

import app.binding.DividerBinding;
import app.hosts.DragCallbacks;

/**
 * Closing row of the connection list; a tap on it is reported like a tap on any other row.
 */
public final class DividerItemHolder extends ItemViewHolder {

    public DividerItemHolder(@NonNull DividerBinding binding, @NonNull DragCallbacks interactListener) {
        super(binding.getRoot());
        binding.clickableLayout.setOnClickListener(v -> {
            int pos = getBindingAdapterPosition();
            if (pos >= 0) {
                interactListener.onDragStateChanged(pos, (isSelected, delay) -> itemView.setActivated(isSelected));
            }
        });
    }

    @Override
    public void bind(@NonNull Object item, boolean isSelected) {
        itemView.setActivated(isSelected);
    }
}
