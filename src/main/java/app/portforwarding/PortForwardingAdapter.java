package app.portforwarding;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import app.hostgroups.ui.SelectableItemViewHolder;
import app.hosts.DragCallbacks;
import app.hosts.StateChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the port forwarding rules with a multi-selection kept by rule id. Row taps, check mark
 * taps and long presses go to the listener; an active rule's row also offers to disconnect it.
 */
public class PortForwardingAdapter extends RecyclerView.Adapter<PortForwardingAdapter.RuleViewHolder> {

    public interface Listener {

        void onItemTapped(int position, StateChangeListener stateChangeListener);

        boolean onItemLongPress(int position, Point point, StateChangeListener stateChangeListener);

        boolean onItemClick(int position, StateChangeListener stateChangeListener);

        void disconnectItem(int position);
    }

    private final List<RuleItem> items;
    private final Listener listener;
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long delay;
    private long targetId = -1L;

    private final DragCallbacks rowCallbacks = new DragCallbacks() {
        @Override
        public boolean onDropAllowed(int position, StateChangeListener stateChangeListener) {
            return listener.onItemClick(position, stateChangeListener);
        }

        @Override
        public void onDragStateChanged(int position, StateChangeListener stateChangeListener) {
            listener.onItemTapped(position, stateChangeListener);
        }

        @Override
        public boolean onDragLocation(int position, Point point, StateChangeListener stateChangeListener) {
            return listener.onItemLongPress(position, point, stateChangeListener);
        }
    };

    /**
     * The list is the caller's own: the adapter shows whatever the caller puts in it.
     */
    public PortForwardingAdapter(List<RuleItem> items, Listener listener) {
        this.items = items;
        this.listener = listener;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public RuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pf_rule_item, parent, false);
        return new RuleViewHolder(view, rowCallbacks, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RuleViewHolder holder, int position) {
        holder.bind(items.get(position), isActiveAt(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).item.getId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * How long, in milliseconds, rows wait before they are redrawn after a selection change, so
     * the check mark can finish its animation first.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Flips the selection of the rule at the position; false when the position holds no rule.
     */
    public boolean isSelectableAt(int position) {
        if (position < 0 || position >= items.size()) {
            return false;
        }
        long id = items.get(position).item.getId();
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        targetId = id;
        redraw(() -> notifyItemChanged(position));
        return true;
    }

    /**
     * Whether the rule at the position is selected.
     */
    public boolean isActiveAt(int position) {
        return position >= 0 && position < items.size() && selectedIds.contains(items.get(position).item.getId());
    }

    /**
     * The id of the rule whose selection changed last, or -1 before any change.
     */
    public long getTargetId() {
        return targetId;
    }

    /**
     * Positions of the selected rules that the list holds, in list order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selectedIds.contains(items.get(i).item.getId())) {
                positions.add(i);
            }
        }
        return positions;
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    public void clearSelection() {
        selectedIds.clear();
        redraw(this::notifyDataSetChanged);
    }

    private void redraw(Runnable update) {
        if (delay > 0) {
            handler.postDelayed(update, delay);
        } else {
            update.run();
        }
    }

    /**
     * One row of the list, wrapping the rule it shows.
     */
    public static class RuleItem {
        public static final int VIEW_TYPE_RULE = 1;

        public final PFRuleViewItem item;

        public RuleItem(PFRuleViewItem item) {
            this.item = item;
        }

        public int getViewType() {
            return VIEW_TYPE_RULE;
        }
    }

    /**
     * Shows the rule's label, or its forwarding when it has none, over the forwarding and the
     * host it runs through.
     */
    static class RuleViewHolder extends SelectableItemViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final View disconnectButton;

        RuleViewHolder(View itemView, DragCallbacks callbacks, Listener listener) {
            super(itemView, callbacks);
            titleView = itemView.findViewById(R.id.header_text);
            subtitleView = itemView.findViewById(R.id.footer_text);
            disconnectButton = itemView.findViewById(R.id.disconnect_button);
            disconnectButton.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.disconnectItem(position);
                }
            });
        }

        @Override
        protected void bindItemContent(@NonNull Object item, boolean isSelected) {
            PFRuleViewItem rule = ((RuleItem) item).item;
            boolean hasLabel = !TextUtils.isEmpty(rule.getLabel());
            titleView.setText(hasLabel ? rule.getLabel() : rule.getDescription());
            String subtitle = hasLabel ? rule.getDescription() : null;
            if (!TextUtils.isEmpty(rule.getHost())) {
                subtitle = subtitle == null ? rule.getHost()
                        : itemView.getContext().getString(R.string.pf_rule_subtitle, subtitle, rule.getHost());
            }
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
            disconnectButton.setVisibility(rule.isActive() ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.clickable_layout).setActivated(isSelected);
        }
    }
}
