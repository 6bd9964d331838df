/*
 * Connects the create-package button to the drag callbacks as a tap, and marks the row activated
 * when bind reports it as selected.
 */
package app.listitems;

import androidx.annotation.NonNull;

import app.binding.CreatePackageBinding;
import app.hostgroups.ui.ItemViewHolder;
import app.hosts.DragCallbacks;

/**
 * The row that starts a new package; it shows a fixed text and reports taps.
 */
public class CreatePackageViewHolder extends ItemViewHolder {

    public CreatePackageViewHolder(CreatePackageBinding binding, DragCallbacks interactListener) {
        super(binding.getRoot());
        binding.createPackageButton.setOnClickListener(v -> {
            int position = getBindingAdapterPosition();
            // A negative position, such as NO_POSITION, drops the tap.
            if (position >= 0) {
                // The listener is empty, so the screen's selection answer changes nothing on this
                // row.
                interactListener.onDragStateChanged(position, (isSelected, timeStamp) -> {
                });
            }
        });
    }

    @Override
    public void bind(@NonNull Object item, boolean isSelected) {
        bindCreatePackage((CreatePackageContainer) item, isSelected);
    }

    public void bindCreatePackage(CreatePackageContainer container, boolean isSelected) {
        itemView.setActivated(isSelected);
    }
}
