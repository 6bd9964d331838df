package app.terminals;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;

import app.hosts.StateChangeListener;
import app.util.NetworkUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the terminal connections as a list or as a grid of cards, with multi-selection and a
 * close button on each item.
 */
public class ConnectionListAdapter extends RecyclerView.Adapter<ConnectionListAdapter.ConnectionHolder> {

    private static final int VIEW_TYPE_LIST = 0;
    private static final int VIEW_TYPE_GRID = 1;

    private final List connections;
    private final ItemSelectionListener listener;
    private final List<Integer> selectedPositions = new ArrayList<>();
    private boolean gridMode;
    private long animationDelay;

    public interface ItemSelectionListener {

        /**
         * A tap on the item's check mark.
         */
        boolean onItemClick(int position, StateChangeListener listener);

        /**
         * A tap on the item's close button.
         */
        void onItemDismissed(int position);

        void onItemTap(int position, StateChangeListener listener);

        /**
         * A long press; the point is where the press started.
         */
        boolean onItemPressed(int position, Point point, StateChangeListener listener);
    }

    public static class ConnectionItem {
        public final BaseConnection connection;

        public ConnectionItem(ActiveConnection connection) {
            this.connection = connection;
        }
    }

    public ConnectionListAdapter(List connections, ItemSelectionListener listener) {
        this.connections = connections;
        this.listener = listener;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setAnimationDelay(long animationDelay) {
        this.animationDelay = animationDelay;
    }

    public long getAnimationDelay() {
        return animationDelay;
    }

    /**
     * Returns false, changing nothing, for a position outside the list.
     */
    public boolean toggleSelection(int position) {
        if (position < 0 || position >= connections.size()) {
            return false;
        }
        Integer boxed = position;
        if (!selectedPositions.remove(boxed)) {
            selectedPositions.add(boxed);
        }
        notifyItemChanged(position);
        return true;
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedPositions);
        Collections.sort(positions);
        return positions;
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? VIEW_TYPE_GRID : VIEW_TYPE_LIST;
    }

    @NonNull
    @Override
    public ConnectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_GRID ? R.layout.terminal_connection_grid_item
                : R.layout.terminal_connection_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ConnectionHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionHolder holder, int position) {
        ConnectionItem item = (ConnectionItem) connections.get(position);
        holder.bind(item.connection, isSelected(position));
    }

    static class ConnectionHolder extends RecyclerView.ViewHolder {
        private final View clickable;
        private final TextView headerText;
        private final TextView footerText;
        private final View checkMark;

        ConnectionHolder(View view, ItemSelectionListener listener) {
            super(view);
            clickable = view.findViewById(R.id.clickable_layout);
            headerText = view.findViewById(R.id.header_text);
            footerText = view.findViewById(R.id.footer_text);
            View closeButton = view.findViewById(R.id.circle_close_button);
            checkMark = view.findViewById(R.id.check_mark);

            StateChangeListener stateListener = (isSelected, delay) -> showSelection(isSelected);
            Point point = new Point(0, 0);
            clickable.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    point.set((int) event.getX(), (int) event.getY());
                }
                return false;
            });
            clickable.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemTap(position, stateListener);
                }
            });
            clickable.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                return position != RecyclerView.NO_POSITION
                        && listener.onItemPressed(position, point, stateListener);
            });
            checkMark.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, stateListener);
                }
            });
            closeButton.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemDismissed(position);
                }
            });
        }

        /**
         * Without an alias the address is the title and the footer stays empty.
         */
        void bind(BaseConnection connection, boolean isSelected) {
            URI uri = connection.getUri();
            String address = uri != null ? NetworkUtils.buildUserHostPortFromUri(uri) : "";
            if (TextUtils.isEmpty(connection.getAlias())) {
                headerText.setText(address);
                footerText.setText("");
            } else {
                headerText.setText(connection.getAlias());
                footerText.setText(address);
            }
            showSelection(isSelected);
        }

        private void showSelection(boolean isSelected) {
            clickable.setActivated(isSelected);
            checkMark.setActivated(isSelected);
        }
    }
}
