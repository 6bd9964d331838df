/*
 * Turns a tap on the row's clickable_layout into an onDragStateChanged call on the shared
 * DragCallbacks, passing a callback that ignores its result, and accepts only ButtonItem objects
 * when bound.
 */
package app.hostgroups.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

import app.hosts.ButtonItem;
import app.hosts.DragCallbacks;

public final class ClickableItemHolder extends ItemViewHolder {

    public ClickableItemHolder(@NonNull View itemView,
                               DragCallbacks interactListener) {
        super(itemView);

        View clickView = itemView.findViewById(R.id.clickable_layout);
        clickView.setOnClickListener(v -> {
            int pos = getBindingAdapterPosition();
            // getBindingAdapterPosition returns -1 while the holder is detached or its position is
            // pending, so such taps are dropped.
            if (pos >= 0) {
                interactListener.onDragStateChanged(pos, (aBoolean, aBoolean2) -> {
                    // Не изменяем состояние - это просто действие
                });
            }
        });
    }

    @Override
    public void bind(@NonNull Object item, boolean isSelected) {
        bindItem((ButtonItem) item, isSelected);
    }

    public void bindItem(@NonNull ButtonItem item, boolean isSelected) {
    }
}
