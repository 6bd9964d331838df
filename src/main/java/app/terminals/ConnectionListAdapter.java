/*
 * Feeds a RecyclerView one item per entry of the connections list, inflating the same layout in
 * both modes and telling the holder whether it draws a grid card. Selection is kept here as item
 * positions: toggleSelection adds or removes one and redraws that item, and each bind passes the
 * item's selected state to its holder. The grid flag only reaches items bound after it is set, so
 * a mode change needs refresh to redraw every item.
 */
package app.terminals;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;

import app.hosts.DragCallbacks;
import app.hosts.StateChangeListener;
import app.terminal.scheme.TerminalSchemeRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the terminal connections as a list, or as a grid of cards that preview each terminal, with
 * multi-selection and a close button on each item.
 */
public class ConnectionListAdapter extends RecyclerView.Adapter<ConnectionViewHolder> {

    /**
     * The scheme of a connection that names none.
     */
    public static final String DEFAULT_COLOR_SCHEME = TerminalSchemeRegistry.getDefaultScheme().getName();

    /**
     * View types keep list and grid holders in separate recycling pools, so a holder built for one
     * mode is never rebound in the other.
     */
    private static final int VIEW_TYPE_LIST = 0;
    private static final int VIEW_TYPE_GRID = 1;

    private final List connections;
    private final ItemSelectionListener listener;
    /**
     * Item positions, each held at most once by toggleSelection, in the order they were tapped.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private boolean gridMode;
    private long animationDelay;

    /**
     * The item holder's taps, check mark, long press and close button reach the list as these.
     */
    public interface ItemSelectionListener extends DragCallbacks {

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

        /**
         * Each drag callback is routed to an item callback: allowing a drop becomes a check-mark
         * tap, a drag state change becomes a tap, and a drag location becomes a long press.
         */
        @Override
        default boolean onDropAllowed(int position, StateChangeListener listener) {
            return onItemClick(position, listener);
        }

        @Override
        default void onDragStateChanged(int position, StateChangeListener listener) {
            onItemTap(position, listener);
        }

        @Override
        default boolean onDragLocation(int position, Point point, StateChangeListener listener) {
            return onItemPressed(position, point, listener);
        }

        default void onCloseClicked(int position) {
            onItemDismissed(position);
        }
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

    /**
     * Does not notify the RecyclerView, so items already on screen keep their layout until they
     * are rebound, for example by refresh.
     */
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
        // Boxed so that remove takes the value, not an index: with [3, 5] selected, toggling 5
        // leaves [3], where remove(5) as an int would look for a sixth element and throw.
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
        // A sorted copy: taps on 5 and then 2 give [2, 5], and callers cannot change the selection
        // through it.
        List<Integer> positions = new ArrayList<>(selectedPositions);
        Collections.sort(positions);
        return positions;
    }

    public void clearSelection() {
        // Items are not redrawn here, so check marks on screen stay until the items are rebound.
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
    public ConnectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.terminal_connection_item, parent, false);
        return new ConnectionViewHolder(view, listener, viewType == VIEW_TYPE_GRID, true, false);
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, int position) {
        holder.bind(connections.get(position), isSelected(position));
    }
}
