/*
 * Binds known hosts to a two-line row: the host name with the filter words in bold, over the
 * aliases, which collapse when empty. toggleSelection updates a list of selected positions and
 * refreshes that row. Taps and long presses go to the DragCallbacks together with a listener that
 * sets the row's activated state. The filter text and delay are only held here, and a new filter
 * shows at each row's next bind.
 */
package app.knownhosts.ui;

import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.KnownHost;

import app.hosts.DragCallbacks;
import app.hosts.StateChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows the known hosts with the aliases of the saved hosts at the same address. The words of
 * the filter text are shown in bold in the host names.
 */
public class KnownHostsAdapter extends RecyclerView.Adapter<KnownHostsAdapter.HostViewHolder> {

    private final List<HostItem> items;
    private final DragCallbacks callbacks;
    /**
     * Kept in toggle order. getSelectedPositions sorts a copy and leaves this list as it is.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Never null, because setFilterText turns null into an empty string. An empty filter turns
     * highlighting off.
     */
    private String filterText = "";
    /**
     * Only stored and returned here. The row listener ignores the delay it receives.
     */
    private long delay;

    public static class HostItem {
        public final KnownHost host;
        public final String aliases;

        public HostItem(KnownHost host, String aliases) {
            this.host = host;
            this.aliases = aliases;
        }
    }

    public KnownHostsAdapter(List<HostItem> items, DragCallbacks callbacks) {
        this.items = items;
        this.callbacks = callbacks;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText != null ? filterText : "";
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Any index inside the list counts as selectable. With 3 items, 0 to 2 pass and -1 or 3 fail.
     */
    public boolean isSelectable(int position) {
        return position >= 0 && position < items.size();
    }

    /**
     * Returns whether the position is selected after the toggle.
     */
    public boolean toggleSelection(int position) {
        // Boxing first makes remove match by value. remove(int) would instead drop the element at
        // that index. For example, with [5] selected, toggling 5 removes it and returns false.
        Integer boxed = position;
        boolean selected = !selectedPositions.remove(boxed);
        if (selected) {
            selectedPositions.add(boxed);
        }
        // Only the toggled row is rebound, which redraws its activated state from
        // selectedPositions.
        notifyItemChanged(position);
        return selected;
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedPositions);
        Collections.sort(positions);
        return positions;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * No rows are notified here, so each activated state stays on screen until that row is
     * rebound.
     */
    public void clearSelection() {
        selectedPositions.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public HostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_line_list_item, parent, false);
        return new HostViewHolder(view, callbacks);
    }

    @Override
    public void onBindViewHolder(@NonNull HostViewHolder holder, int position) {
        HostItem item = items.get(position);
        holder.title.setText(highlight(item.host.getHost()));
        holder.subtitle.setText(item.aliases);
        holder.subtitle.setVisibility(TextUtils.isEmpty(item.aliases) ? View.GONE : View.VISIBLE);
        // The activated state of the clickable layout shows the selection. contains scans the
        // whole selection list.
        holder.clickable.setActivated(selectedPositions.contains(position));
    }

    private CharSequence highlight(String text) {
        // With no filter, the plain text is returned without spans.
        if (text == null || TextUtils.isEmpty(filterText)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // Both sides are lower-cased with the English locale, which makes matching ignore case
        // while keeping the indices of plain ASCII names the same as in the original text.
        String lowerText = text.toLowerCase(Locale.ENGLISH);
        for (String word : filterText.split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            String lowerWord = word.toLowerCase(Locale.ENGLISH);
            int start = lowerText.indexOf(lowerWord);
            // Each word is searched again from the end of its last match, so matches of one word
            // never overlap. For example, "db" in "db-prod-db" bolds 0 to 2 and 8 to 10. Matches
            // of different words can overlap, and both stay bold.
            while (start >= 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerWord.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lowerText.indexOf(lowerWord, start + lowerWord.length());
            }
        }
        return spannable;
    }

    static class HostViewHolder extends RecyclerView.ViewHolder {
        final View clickable;
        final TextView title;
        final TextView subtitle;

        HostViewHolder(View view, DragCallbacks callbacks) {
            super(view);
            clickable = view.findViewById(R.id.clickable_layout);
            title = view.findViewById(R.id.title_text);
            subtitle = view.findViewById(R.id.subtitle_text);

            // The screen's answer only sets the row's activated state, at once.
            StateChangeListener listener = (isSelected, delay) -> clickable.setActivated(isSelected);
            Point point = new Point(0, 0);
            clickable.setOnTouchListener((v, event) -> {
                // Records where the finger went down and returns false so that clicks still fire.
                // The same Point object is passed on every long press, so later touches change its
                // values.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    point.set((int) event.getX(), (int) event.getY());
                }
                return false;
            });
            clickable.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callbacks.onDragStateChanged(position, listener);
                }
            });
            clickable.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                // A holder without a position consumes nothing. Otherwise the screen's result
                // decides whether the long press is consumed.
                return position != RecyclerView.NO_POSITION
                        && callbacks.onDragLocation(position, point, listener);
            });
        }
    }
}
