/*
 * Binds a TagContainer to a row whose text shows the tag's name and is activated while selected. A
 * tap on that text passes the row's position to the DragCallbacks' onDragStateChanged.
 */
package app.listitems;

import androidx.annotation.NonNull;

import app.binding.TagBinding;
import app.hostgroups.ui.ItemViewHolder;
import app.hosts.DragCallbacks;

/**
 * Tag row; a tap is reported like any row tap.
 */
public class TagViewHolder extends ItemViewHolder {
    private final TagBinding binding;

    public TagViewHolder(TagBinding binding, DragCallbacks interactListener) {
        super(binding.getRoot());
        this.binding = binding;
        binding.tagText.setOnClickListener(v -> {
            int position = getBindingAdapterPosition();
            // A holder that is not bound to an adapter position reports -1, and such a tap is
            // dropped.
            if (position >= 0) {
                interactListener.onDragStateChanged(position, (isSelected, timeStamp) -> {
                });
            }
        });
    }

    @Override
    public void bind(@NonNull Object item, boolean isSelected) {
        bindTag((TagContainer) item, isSelected);
    }

    public void bindTag(TagContainer tag, boolean isSelected) {
        binding.tagText.setText(tag.getName());
        binding.tagText.setActivated(isSelected);
    }
}
