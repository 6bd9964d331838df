/*
 * Binds a mixed list of keychain entries to two layouts: a header row, and one shared entry row
 * whose icon and texts depend on the entry's type. Each Item's type is fixed when the Item is
 * built. That type picks the view type and also the analytics key type sent on taps. Selection is
 * a sorted set of adapter positions that the screen toggles and clears. toggleSelection and
 * clearSelection change only the set; rows show the change through onStateChanged or their next
 * bind.
 */
package app.identity.editor;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import analytics.AnalyticsScreen;
import app.hosts.StateChangeListener;
import keys.MultiKeyItem;
import keys.SshKeyItem;

/**
 * Shows the keychain rows (identities, SSH keys, multi-keys and section headers) and keeps the
 * positions selected in action mode. Rows report taps and long presses to the screen, which
 * decides about selection and answers through the row's StateChangeListener.
 */
public class KeychainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type values. The Item constructors assign them and getItemViewType returns them
     * unchanged, so onCreateViewHolder sends TYPE_HEADER to the header layout and every other
     * value to the entry layout.
     */
    private static final int TYPE_IDENTITY = 0;
    private static final int TYPE_SSH_KEY = 1;
    private static final int TYPE_MULTI_KEY = 2;
    private static final int TYPE_BIOMETRIC_KEY = 3;
    private static final int TYPE_HEADER = 4;

    /**
     * A raw list whose elements are cast to Item wherever they are read. Any other element throws
     * ClassCastException during a type lookup or a bind.
     */
    private final List items;
    private final KeychainCallbacks callbacks;
    /**
     * Holds positions, not items. The TreeSet keeps them unique and in ascending order, so taps on
     * 4 and then 1 give [1, 4]. They are indices into items, so a change to the list shifts what
     * they point at.
     */
    private final TreeSet<Integer> selectedPositions = new TreeSet<>();
    /**
     * Zero until it is set. It is only stored here and returned by getSelectionState;
     * RowHolder.onStateChanged receives its delay as an argument instead.
     */
    private long selectionAnimationDelay;

    public KeychainAdapter(List items, KeychainCallbacks callbacks) {
        this.items = items;
        this.callbacks = callbacks;
    }

    /**
     * Returns a new ArrayList of Integer positions in ascending order, so a caller can change it
     * without touching the selection.
     */
    public List getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Headers and multi-keys cannot be selected; returns whether the selection changed.
     */
    public boolean toggleSelection(int position) {
        // The type check comes before the set is touched, so a header or multi-key leaves the
        // selection as it was. An out-of-range position throws from items.get before anything
        // changes.
        int type = ((Item) items.get(position)).getType();
        if (type == TYPE_HEADER || type == TYPE_MULTI_KEY) {
            return false;
        }
        // The result of remove also serves as the test: a position that was present gets removed,
        // and one that was absent gets added. For example, toggling 3 twice leaves the set as it
        // started, and both calls return true.
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        return true;
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    /**
     * The delay after which a row shows its new selection state.
     */
    public long getSelectionState() {
        return selectionAnimationDelay;
    }

    public void setSelectionAnimationDelay(long delay) {
        selectionAnimationDelay = delay;
    }

    @Override
    public int getItemViewType(int position) {
        return ((Item) items.get(position)).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only headers get their own layout. Identity, key, biometric key and multi-key rows all
        // share keychain_item and differ only in what bind sets.
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.keychain_header_item, parent, false));
        }
        return new RowHolder(inflater.inflate(R.layout.keychain_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The kind of holder, not the item's type, picks the bind path. The two agree because the
        // holder was created for the view type of this same item.
        Item item = (Item) items.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText(item.header);
        } else {
            ((RowHolder) holder).bind(item, isSelected(position));
        }
    }

    /**
     * Gives the analytics key type that is reported with taps and long presses. A multi-key counts
     * as an SSH certificate. Any type not listed, which includes TYPE_SSH_KEY and TYPE_HEADER,
     * counts as an SSH key.
     */
    private static AnalyticsScreen.KeyType keyTypeOf(Item item) {
        switch (item.getType()) {
            case TYPE_IDENTITY:
                return AnalyticsScreen.KeyType.IDENTITY;
            case TYPE_BIOMETRIC_KEY:
                return AnalyticsScreen.KeyType.BIOMETRIC_KEY;
            case TYPE_MULTI_KEY:
                return AnalyticsScreen.KeyType.SSH_CERTIFICATE;
            default:
                return AnalyticsScreen.KeyType.SSH_KEY;
        }
    }

    /**
     * Exactly one of identity, sshKey, multiKey or header is set, and it matches the type; the
     * other three stay null. bind reads only the field that the type implies.
     */
    public static class Item {
        public final Identity identity;
        public final SshKeyItem sshKey;
        public final MultiKeyItem multiKey;
        public final String header;
        private final int type;

        public Item(Identity identity) {
            this(TYPE_IDENTITY, identity, null, null, null);
        }

        /**
         * A key kept in the device keystore (one with biometric data) gets its own type.
         */
        public Item(SshKeyItem sshKey) {
            // sshKey must not be null, because its biometric data is read before the type is
            // chosen.
            this(sshKey.getBiometricData() != null ? TYPE_BIOMETRIC_KEY : TYPE_SSH_KEY, null, sshKey, null, null);
        }

        public Item(MultiKeyItem multiKey) {
            this(TYPE_MULTI_KEY, null, null, multiKey, null);
        }

        public Item(String header) {
            this(TYPE_HEADER, null, null, null, header);
        }

        private Item(int type, Identity identity, SshKeyItem sshKey, MultiKeyItem multiKey, String header) {
            this.type = type;
            this.identity = identity;
            this.sshKey = sshKey;
            this.multiKey = multiKey;
            this.header = header;
        }

        public int getType() {
            return type;
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.header_text);
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder implements StateChangeListener {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        /**
         * The position of the last ACTION_DOWN inside the row, kept so that a long press can
         * report where the finger went down.
         */
        private final Point touchPoint = new Point();

        @SuppressLint("ClickableViewAccessibility")
        RowHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.keychain_item_icon);
            title = view.findViewById(R.id.keychain_item_title);
            subtitle = view.findViewById(R.id.keychain_item_subtitle);
            // Returns false so the touch is not consumed, which lets the click and long-click
            // listeners below still fire.
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchPoint.set((int) event.getX(), (int) event.getY());
                }
                return false;
            });
            view.setOnClickListener(v -> {
                // NO_POSITION means the holder is not bound to a position right now. The tap is
                // dropped rather than read against the wrong item.
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Analytics are reported first. Passing this holder lets the screen answer through
                // onStateChanged.
                callbacks.onSelectionAction(AnalyticsScreen.SelectionSource.TAP, keyTypeOf((Item) items.get(position)));
                callbacks.onDragStateChanged(position, this);
            });
            view.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return false;
                callbacks.onSelectionAction(AnalyticsScreen.SelectionSource.LONG_PRESS, keyTypeOf((Item) items.get(position)));
                // The point is copied, so a later touch cannot change what the screen received.
                // The screen's result decides whether the long press is consumed.
                return callbacks.onDragLocation(position, new Point(touchPoint), this);
            });
        }

        void bind(Item item, boolean selected) {
            View view = itemView;
            switch (item.getType()) {
                case TYPE_IDENTITY: {
                    Identity identity = item.identity;
                    // An identity with a non-empty title shows the title over the username.
                    // Without a title, the username becomes the title and the subtitle is empty;
                    // for example, an empty title and the username "root" give a single line,
                    // "root".
                    boolean hasTitle = identity.getTitle() != null && !identity.getTitle().isEmpty();
                    icon.setImageResource(R.drawable.ic_keychain_identity);
                    title.setText(hasTitle ? identity.getTitle() : identity.getUsername());
                    subtitle.setText(hasTitle ? identity.getUsername() : null);
                    break;
                }
                case TYPE_MULTI_KEY:
                    icon.setImageResource(R.drawable.ic_keychain_multikey);
                    // The multi-key's title is placed into a string resource, and no subtitle is
                    // shown.
                    title.setText(view.getContext().getString(R.string.ssh_multikey_footer, item.multiKey.getTitle()));
                    subtitle.setText(null);
                    break;
                default: {
                    SshKeyItem key = item.sshKey;
                    // A biometric key always gets its fixed subtitle. Any other key's subtitle
                    // says whether it has a certificate.
                    boolean biometric = item.getType() == TYPE_BIOMETRIC_KEY;
                    icon.setImageResource(biometric ? R.drawable.ic_keychain_biometric_key : R.drawable.ic_keychain_key);
                    title.setText(key.getLabel());
                    if (biometric) {
                        subtitle.setText(R.string.keychain_item_biometric_key);
                    } else {
                        subtitle.setText(key.hasCertificate() ? R.string.keychain_item_key_with_certificate : R.string.keychain_item_ssh_key);
                    }
                    break;
                }
            }
            // An empty subtitle collapses, so untitled identities and multi-keys show a single
            // line.
            subtitle.setVisibility(subtitle.getText().length() > 0 ? View.VISIBLE : View.GONE);
            // bind applies the selection color at once, without the delay that onStateChanged
            // uses.
            showSelected(selected);
        }

        private void showSelected(boolean selected) {
            // Selection is shown only through the background color.
            itemView.setBackgroundColor(selected
                    ? ContextCompat.getColor(itemView.getContext(), R.color.keychain_item_selected)
                    : ContextCompat.getColor(itemView.getContext(), R.color.transparent));
        }

        /**
         * The screen's answer to a tap or long press: shows the new selection state after the
         * adapter's current delay.
         */
        @Override
        public void onStateChanged(boolean isSelected, long delay) {
            // The change is posted to the row view's message queue, so even a delay of 0 runs it
            // after the current event has finished, not inline.
            itemView.postDelayed(() -> showSelected(isSelected), delay);
        }
    }
}
