/*
 * Adapts a flat list of date headers and used hosts to a RecyclerView, adding one trailing
 * progress row while loading is set. Selection is kept as positions in items: toggleSelection
 * changes it, getSelectedPositions reads it back sorted, and onBindViewHolder marks each host row
 * activated from it. Host rows pass clicks, and long clicks with the last touch-down point, to the
 * DragCallbacks. Each also passes a listener that sets the row's activated look. setLoading,
 * clearSelection and setDuration send no change notification of their own; refresh redraws every
 * row.
 */
package hostdetails;

import android.graphics.Point;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.UsedHost;

import app.hosts.DragCallbacks;
import app.hosts.StateChangeListener;
import app.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the history list: date headers, the used hosts under them and, while the next page is
 * loading, a progress row at the end. Only host rows can be selected.
 */
public class ConnectionActionHandler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_HOST = 1;
    /**
     * No item carries this type; getItemViewType returns it only for the extra position past the
     * end of items.
     */
    private static final int VIEW_TYPE_LOADING = 2;

    private final List<ListItem> items;
    private final DragCallbacks callbacks;
    /**
     * The entries are indices into items, not host identities.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private boolean loading;
    /**
     * Stored for callers through getDuration; nothing in the adapter reads it.
     */
    private long duration;

    public ConnectionActionHandler(List<ListItem> items, DragCallbacks callbacks) {
        this.items = items;
        this.callbacks = callbacks;
    }

    /**
     * A header item carries its label, a host item the used host.
     */
    public static class ListItem {
        /**
         * Either a String label or a UsedHost; getViewType decides the row type by testing which
         * one it is.
         */
        public final Object data;

        public ListItem(String header) {
            data = header;
        }

        public ListItem(UsedHost host) {
            data = host;
        }

        public int getViewType() {
            return data instanceof UsedHost ? VIEW_TYPE_HOST : VIEW_TYPE_HEADER;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isSelectable(int position) {
        // Rejects the progress row, whose position equals items.size(), as well as headers.
        return position >= 0 && position < items.size()
                && items.get(position).getViewType() == VIEW_TYPE_HOST;
    }

    /**
     * Returns whether the position is selected after the toggle.
     */
    public boolean toggleSelection(int position) {
        // Boxing makes remove take the remove(Object) overload rather than remove(int index). For
        // position 3 in [3], remove(3) by index would fail, whereas removing the object empties
        // the list.
        Integer boxed = position;
        if (selectedPositions.remove(boxed)) {
            notifyItemChanged(position);
            return false;
        }
        selectedPositions.add(boxed);
        notifyItemChanged(position);
        return true;
    }

    public List<Integer> getSelectedPositions() {
        // A sorted copy: toggling 5 and then 2 returns [2, 5], and changes to the returned list
        // leave the selection untouched.
        List<Integer> positions = new ArrayList<>(selectedPositions);
        Collections.sort(positions);
        return positions;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    @Override
    public int getItemCount() {
        // With 10 items while loading, the count is 11, and position 10 is the progress row.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) {
            return VIEW_TYPE_LOADING;
        }
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HOST) {
            return new HostViewHolder(inflater.inflate(R.layout.two_line_list_item, parent, false), callbacks);
        } else if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.history_header_item, parent, false));
        }
        // An anonymous subclass is used because ViewHolder is abstract; the progress row needs no
        // binding.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.history_loading_item, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A progress holder matches neither branch, so nothing is bound to it.
        if (holder instanceof HostViewHolder) {
            ((HostViewHolder) holder).bind((UsedHost) items.get(position).data,
                    selectedPositions.contains(position));
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).title.setText((String) items.get(position).data);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.header_text);
        }
    }

    static class HostViewHolder extends RecyclerView.ViewHolder {
        private final View clickable;
        private final TextView title;
        private final TextView subtitle;

        HostViewHolder(View view, DragCallbacks callbacks) {
            super(view);
            clickable = view.findViewById(R.id.clickable_layout);
            title = view.findViewById(R.id.title_text);
            subtitle = view.findViewById(R.id.subtitle_text);

            // Lets the callbacks set this row's activated look when its selection changes.
            StateChangeListener listener = (isSelected, delay) -> clickable.setActivated(isSelected);
            Point point = new Point(0, 0);
            // Records where the finger went down and returns false, so the click and long-click
            // listeners still fire. The long click passes this shared point on.
            clickable.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    point.set((int) event.getX(), (int) event.getY());
                }
                return false;
            });
            clickable.setOnClickListener(v -> {
                // NO_POSITION means the holder's item is being removed or not yet laid out, so the
                // click is dropped.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callbacks.onDragStateChanged(position, listener);
                }
            });
            clickable.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                return position != RecyclerView.NO_POSITION
                        && callbacks.onDragLocation(position, point, listener);
            });
        }

        void bind(UsedHost host, boolean isSelected) {
            String alias = host.getAlias();
            // An empty alias falls back to the host address.
            title.setText(TextUtils.isEmpty(alias) ? host.getHost() : alias);
            long time = DateTimeUtils.parseDisplayDate(host.getCreatedAt()).getTime();
            // Only the time of day of the creation date is shown.
            String formattedTime = DateUtils.formatDateTime(itemView.getContext(), time, DateUtils.FORMAT_SHOW_TIME);
            // An empty address is shown as the local terminal label.
            String address = TextUtils.isEmpty(host.getHost())
                    ? itemView.getContext().getString(R.string.host_action_local_terminal) : host.getHost();
            subtitle.setText(itemView.getContext().getString(R.string.history_item_subtitle, address, formattedTime));
            // This is set on every bind, because a recycled holder may still show another row's
            // selection.
            clickable.setActivated(isSelected);
        }
    }
}
