/*
 * Binds a section title row by putting a HeaderContainer's header text into its view; the
 * selection flag is ignored.
 */
package app.hostgroups.ui;

import androidx.annotation.NonNull;

import app.binding.HeaderBinding;
import app.hosts.HeaderContainer;

/**
 * Section title row; it takes no taps.
 */
public final class HeaderItemHolder extends ItemViewHolder {

    private final HeaderBinding binding;

    public HeaderItemHolder(@NonNull HeaderBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    @Override
    public void bind(@NonNull Object item, boolean isSelected) {
        // The unchecked cast throws for any other item type.
        binding.headerText.setText(((HeaderContainer) item).getHeader());
    }
}
