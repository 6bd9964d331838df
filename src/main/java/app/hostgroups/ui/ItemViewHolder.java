package app.hostgroups.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the list screens; the adapter hands each row its item and whether it is selected.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(@NonNull Object item, boolean isSelected);
}
