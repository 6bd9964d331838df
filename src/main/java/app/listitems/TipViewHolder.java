/*
 * Binds a TipContainer to a row whose text shows the hint. A tap on that text passes the row's
 * position to the DragCallbacks' onDragStateChanged with a listener that ignores what comes back.
 */
package app.listitems;

import androidx.annotation.NonNull;

import app.binding.TipBinding;
import app.hostgroups.ui.ItemViewHolder;
import app.hosts.DragCallbacks;

/**
 * Hint row; a tap is reported like any row tap.
 */
public class TipViewHolder extends ItemViewHolder {
    private final TipBinding binding;

    public TipViewHolder(TipBinding binding, DragCallbacks interactListener) {
        super(binding.getRoot());
        this.binding = binding;
        binding.tipText.setOnClickListener(v -> {
            int position = getBindingAdapterPosition();
            if (position >= 0) {
                interactListener.onDragStateChanged(position, (isSelected, timeStamp) -> {
                });
            }
        });
    }

    @Override
    public void bind(@NonNull Object item, boolean isSelected) {
        // The item must be a TipContainer, or the cast throws; the selection flag leaves the row's
        // look unchanged.
        bindTip((TipContainer) item, isSelected);
    }

    public void bindTip(TipContainer tip, boolean isSelected) {
        binding.tipText.setText(tip.getText());
    }
}
