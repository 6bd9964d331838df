/*
 * Keeps the SFTP action bar in step with the file list's selection and the folder shown. The
 * constructor wires the four buttons to the listener and starts with no selection. From then on,
 * updateCount swaps between the path view, with the new-folder and hidden-files buttons, and the
 * selection view, with the count, send and delete. The attached adapter is read only to decide
 * whether send may be enabled. The session only decides whether the path text is refreshed when
 * nothing is selected.
 */
package filelist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sftp.SftpActionListener;
import com.server.auditor.ssh.client.sftp.SftpSession;

import dalvorio.HostViewHolder;
import listing.VisibilityMode;

/**
 * The action bar under the file list: the count of selected entries, and the buttons to create a
 * folder, show or hide hidden files, send the selected entries to the other side and delete
 * them. Send and delete are offered only while entries are selected, and take the place of the
 * other two, so that the count and they fit a phone's width.
 */
public class SelectionHelper {

    private final Activity activity;
    private final SftpActionListener listener;
    private final TextView countView;
    private final View sendButton;
    private final View deleteButton;
    private final TextView hiddenButton;
    private final View newFolderButton;
    private SftpSession session;
    private FileAdapter adapter;
    /**
     * The bar starts by showing hidden files, and toggleHidden flips between the two modes.
     */
    private VisibilityMode visibilityMode = VisibilityMode.Abc_show;
    private String currentPath = "";
    /**
     * This stays null until setPaths runs, so before then the path is always shown as text and
     * never as the home label.
     */
    private String homePath;
    private boolean sendEnabled = true;

    public SelectionHelper(Activity activity, ViewGroup root, HostViewHolder hostViewHolder,
                           SftpActionListener listener, SftpSession session) {
        this.activity = activity;
        this.listener = listener;
        this.session = session;
        countView = root.findViewById(R.id.sftp_selection_count);
        sendButton = root.findViewById(R.id.sftp_action_send);
        deleteButton = root.findViewById(R.id.sftp_action_delete);
        hiddenButton = root.findViewById(R.id.sftp_action_hidden);
        newFolderButton = root.findViewById(R.id.sftp_action_new_folder);
        newFolderButton.setOnClickListener(v -> listener.onCreateFolderRequested(currentPath));
        sendButton.setOnClickListener(v -> listener.onRefreshSelectionRequested());
        deleteButton.setOnClickListener(v -> listener.onDeleteRequested());
        hiddenButton.setOnClickListener(v -> toggleHidden());
        updateHiddenButton();
        reset();
    }

    public void attachAdapter(FileAdapter adapter) {
        this.adapter = adapter;
        // Brings the bar in line with whatever selection the adapter already holds.
        updateCount(adapter.getSelectedCount());
    }

    public void attachSession(SftpSession session) {
        this.session = session;
        reset();
    }

    public void setPath(String path) {
        currentPath = path;
    }

    /**
     * The directory shown and the session's home directory.
     */
    public void setPaths(String path, String homePath) {
        currentPath = path;
        this.homePath = homePath;
        // The home directory shows as a label instead of its path. This replaces the text even
        // while entries are selected, until the next updateCount.
        countView.setText(path.equals(homePath) ? activity.getString(R.string.sftp_home_directory) : path);
    }

    public void updateCount(int count) {
        if (count > 0) {
            countView.setText(activity.getString(R.string.d_selected, count));
        } else if (session != null) {
            countView.setText(currentPath.equals(homePath) ? activity.getString(R.string.sftp_home_directory) : currentPath);
        }
        // Send needs both a selection and the sendEnabled flag. With 3 entries selected after
        // setSendEnabled(false), the button is visible but disabled.
        sendButton.setEnabled(count > 0 && sendEnabled);
        sendButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        hiddenButton.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        newFolderButton.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    public void setSendEnabled(boolean enabled) {
        sendEnabled = enabled;
        // Without an attached adapter the button stays disabled, whatever the flag says.
        sendButton.setEnabled(enabled && adapter != null && adapter.getSelectedCount() > 0);
    }

    /**
     * Back to no selected entries.
     */
    public void reset() {
        updateCount(0);
    }

    public void onActionModeEnd() {
        reset();
    }

    private void toggleHidden() {
        // There are only two modes, so each click swaps show and hide and reports the new mode.
        visibilityMode = visibilityMode == VisibilityMode.Abc_show ? VisibilityMode.Abc_hide : VisibilityMode.Abc_show;
        updateHiddenButton();
        listener.onVisibilityModeChanged(visibilityMode);
    }

    private void updateHiddenButton() {
        hiddenButton.setText(visibilityMode == VisibilityMode.Abc_show
                ? R.string.sftp_hide_hidden_files : R.string.sftp_show_hidden_files);
    }
}
