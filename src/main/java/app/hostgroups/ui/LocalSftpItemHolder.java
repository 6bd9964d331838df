package app.hostgroups.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

import app.hosts.DragCallbacks;

/**
 * Row of the device's own storage in the connection list; a tap is reported like a tap on any
 * other row.
 */
public final class LocalSftpItemHolder extends ItemViewHolder {

    public LocalSftpItemHolder(@NonNull View itemView, @NonNull DragCallbacks interactListener) {
        super(itemView);
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(v -> {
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
