/*
 * Drives a RecyclerView of file entries over a list it reads in place, while the SelectableAdapter
 * base keeps the selection. Rows appear only after setLoaded(true) and while an activity is held,
 * and release empties the view. Ids come from entry names, so the base can map a selected id back
 * to a row through getPositionForId. Each row's holder records where a touch began. On a tap or
 * long press it passes its own showSelection to the listener, which decides the selection and has
 * the row show it.
 */
package filelist;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.util.List;

import adapters.SelectableAdapter;
import app.hosts.DragCallbacks;
import filesystem.FileEntry;

/**
 * Rows of a file listing, with a multi-selection. The entries list is the caller's and is read in
 * place; nothing is shown until the first listing has been loaded. A tap on a row goes to the
 * listener's onDragStateChanged, a long press to onDragLocation.
 */
public class FileAdapter extends SelectableAdapter {

    /**
     * This is not final because release clears it, and getItemCount treats null as nothing to
     * show.
     */
    private Activity activity;
    private final List<FileEntry> entries;
    private final DragCallbacks listener;
    private boolean loaded;
    private long animationDuration;

    public FileAdapter(Activity activity, List<FileEntry> entries, DragCallbacks listener) {
        this.activity = activity;
        this.entries = entries;
        this.listener = listener;
        setHasStableIds(true);
    }

    public FileEntry getItem(int position) {
        return entries.get(position);
    }

    public int getSelectedCount() {
        return getSelectedItemCount();
    }

    /**
     * How long a row takes to show a change of its selection, in milliseconds.
     */
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * Forgets the selection made in the previous listing.
     */
    public void clearItems() {
        clearSelection();
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Lets go of the activity; the adapter shows nothing afterwards.
     */
    public void release() {
        activity = null;
        loaded = false;
        notifyDataSetChanged();
    }

    @Override
    protected Integer getPositionForId(long id) {
        // This is a linear search over the visible rows. It returns null when no row has the id,
        // which includes the time before loading, when the count is zero.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the String hash of the name, so it stays the same when the list is re-sorted
        // or reloaded.
        return entries.get(position).getName().hashCode();
    }

    @Override
    public int getItemCount() {
        // The count is zero until setLoaded(true) and after release, so nothing is bound before a
        // listing arrives or once the activity is gone.
        return loaded && activity != null ? entries.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.sftp_file_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileViewHolder fileHolder = (FileViewHolder) holder;
        FileEntry entry = entries.get(position);
        fileHolder.name.setText(entry.getName());
        fileHolder.details.setText(entry.getLongName());
        fileHolder.icon.setImageResource(entry.isDirectory() || entry.isLink()
                ? R.drawable.ic_sftp_folder : R.drawable.ic_sftp_file);
        // Every bind applies the selection again, because a recycled holder keeps the check alpha
        // of its previous row.
        fileHolder.showSelection(isSelected(position), animationDuration);
    }

    private final class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView details;
        final ImageView check;

        FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.file_icon);
            name = itemView.findViewById(R.id.file_name);
            details = itemView.findViewById(R.id.file_details);
            check = itemView.findViewById(R.id.file_check);
            Point touchPoint = new Point();
            itemView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only the ACTION_DOWN point is kept, for the long-press handler. Returning
                    // false lets click and long-click handling go on.
                    touchPoint.set((int) event.getX(), (int) event.getY());
                }
                return false;
            });
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                // NO_POSITION means the row is being removed or is not yet laid out, and the tap
                // is then ignored.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onDragStateChanged(position, this::showSelection);
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                // The long press counts as handled only when the listener accepts it.
                return position != RecyclerView.NO_POSITION
                        && listener.onDragLocation(position, touchPoint, this::showSelection);
            });
        }

        void showSelection(boolean selected, long duration) {
            itemView.setActivated(selected);
            // The activated state changes at once, while the check fades to full or zero alpha
            // over the given milliseconds.
            check.animate().alpha(selected ? 1f : 0f).setDuration(duration).start();
        }
    }
}
