/*
 * Base for selectable rows: wires the optional swivel check and the required clickable_layout to
 * DragCallbacks, and on bind lets the subclass fill content before syncing the check. Check taps
 * go to onDropAllowed, plain taps to onDragStateChanged, and long taps to onDragLocation with the
 * last touch-down point. Each call passes a callback that sets the check to the selection it
 * reports. The point object is shared by the touch and long-click listeners for the holder's life.
 */
package app.hostgroups.ui;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.SwivelCheckView;

import app.hosts.DragCallbacks;

public abstract class SelectableItemViewHolder extends ItemViewHolder {

    @Nullable
    private SwivelCheckView checkView;

    public SelectableItemViewHolder(@NonNull View itemView,
                                    @NonNull DragCallbacks onItemInteractListener) {
        super(itemView);

        checkView = itemView.findViewById(R.id.swivel_check);
        // swivel_check may be absent from a layout, so every use of checkView tests for null
        // first.
        if (checkView != null) {
            checkView.setOnClickListener(v -> {
                // The position is passed as is here, including -1 when the holder is unbound.
                onItemInteractListener.onDropAllowed(getBindingAdapterPosition(), (isSelect, isDragging) -> {
                    if (checkView != null) {
                        checkView.setChecked(isSelect);
                    }
                });
            });
        }

        // Position of the last touch-down, passed to the long-click callback
        View clickable = itemView.findViewById(R.id.clickable_layout);
        Point point= new Point(0,0);
        clickable.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                point.set((int)event.getX(), (int)event.getY());
            }
            // Returning false leaves the event unconsumed, so click and long-click still fire;
            // this listener runs first, so the point already holds the view-relative down
            // coordinates when the long click triggers.
            return false;
        });

        clickable.setOnClickListener(v -> {
            int pos = getBindingAdapterPosition();
            if (pos >= 0) {
                onItemInteractListener.onDragStateChanged(pos, (isSelected, isLongClick) -> {
                    if (checkView != null) {
                        checkView.setChecked(isSelected);
                    }
                });
            }
        });

        clickable.setOnLongClickListener(v -> {
            int pos = getBindingAdapterPosition();
            // Returning false leaves the long press unconsumed when the holder has no adapter
            // position.
            if (pos == -1) {
                return false;
            }

            // The result decides whether the long press is consumed; when it is true, Android does
            // not perform the ordinary click on release.
            return onItemInteractListener.onDragLocation(pos, point, (isSelected, isLongClick) -> {
                if (checkView != null) {
                    checkView.setChecked(isSelected);
                }
            });
        });

    }

    @Override
    public void bind(@NonNull Object item, boolean isSelected) {
        bindItemContent(item, isSelected);
        // The check is reset on every bind so that a recycled row does not keep the previous
        // item's state.
        if (checkView != null) {
            checkView.setChecked(isSelected, false);
        }
    }

    protected abstract void bindItemContent(@NonNull Object item, boolean isSelected);
}
