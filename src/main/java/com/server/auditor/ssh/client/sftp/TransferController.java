/*
 * Bound to one destination file list. sendEntries reads the sessions and current paths of the
 * source list and the destination list, opens a progress dialog and picks one of four SftpManager
 * transfer calls by whether each side is local storage; the mixed cases also get a numeric type
 * from transferType. Progress reaches the bar through an anonymous SftpProgressMonitor that scales
 * bytes to 0–1000. openFile and editWithEditor reuse sendEntries for one entry and set
 * pendingEditorPackage, which onUriReady reads when the fetched file's URI arrives; release clears
 * that field and the dialog reference. The monitor and the toasts post their view work through
 * onUiThread.
 */
package com.server.auditor.ssh.client.sftp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import filesystem.FileEntry;
import hosttypes.HostType;
import terminal.TerminalSession;

/**
 * Carries the file actions of one file list that need more than its own session: sending entries
 * to the list on the other side, with a progress dialog, and opening or editing files elsewhere.
 */
public class TransferController {

    /**
     * The list that receives sent entries; its context also starts the app that opens a fetched
     * file.
     */
    private final SftpFragment2 destination;
    private AlertDialog transferDialog;
    /**
     * Null lets any app that handles the URI open it. A second fetch started before the first URI
     * arrives overwrites it.
     */
    private String pendingEditorPackage;

    /**
     * The destination is the file list that sent entries go to.
     */
    public TransferController(SftpFragment2 destination) {
        this.destination = destination;
    }

    /**
     * Sending needs a session on the other side.
     */
    public boolean canTransfer() {
        // instanceof is false for a null session too, so a destination without a session cannot
        // receive.
        return destination.getSftpSessionValue() instanceof SftpManager;
    }

    public Dialog getTransferDialog() {
        return transferDialog;
    }

    /**
     * Sends the entries from the source list's directory to the destination list's directory.
     */
    public void sendEntries(SftpFragment2 source, List<FileEntry> entries) {
        // Returns without a dialog or a message when either side is not an SftpManager or there is
        // nothing to send.
        if (!canTransfer() || !(source.getSftpSessionValue() instanceof SftpManager) || entries.isEmpty()) {
            return;
        }
        SftpManager from = (SftpManager) source.getSftpSessionValue();
        SftpManager to = (SftpManager) destination.getSftpSessionValue();
        String sourcePath = source.getCurrentPathValue();
        String destinationPath = destination.getCurrentPathValue();
        // The dialog is shown before the transfer starts, so the views the monitor updates already
        // exist.
        SftpProgressMonitor monitor = showTransferDialog(source);
        // The session gets a copy, so the caller's list can change while the transfer runs.
        List<FileEntry> chosen = new ArrayList<>(entries);
        boolean fromLocal = isLocal(from);
        boolean toLocal = isLocal(to);
        // Local to local takes no transfer type. Note that the argument order differs between the
        // calls: remote to local puts the entries before the destination path.
        if (fromLocal && toLocal) {
            from.startTransferFromLocalToLocal(sourcePath, destinationPath, chosen, from, to, monitor);
        } else if (fromLocal) {
            from.startTransferFilesFromLocalStorageToRemoteHost(transferType(from, to), sourcePath,
                    destinationPath, from, to, chosen, monitor);
        } else if (toLocal) {
            from.startTransferFilesFromRemoteHostToLocalStorage(transferType(from, to), sourcePath,
                    chosen, destinationPath, from, to, monitor);
        } else {
            from.startTransferFilesBetweenRemoteHosts(transferType(from, to), sourcePath,
                    destinationPath, from, to, chosen, monitor);
        }
    }

    /**
     * Asks for the new permissions of the entry as an octal number, such as 644.
     */
    public void showPermissions(SftpFragment2 fragment, FileEntry entry) {
        EditText input = new EditText(fragment.requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.sftp_permissions_hint);
        new MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle(entry.getName())
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String mode = input.getText().toString();
                    // Accepts three or four octal digits and reads them in base 8: "644" gives 420
                    // and "0755" gives 493. Input such as "9" or "12345" is ignored without a
                    // message, because the number keyboard still allows the digits 8 and 9.
                    if (mode.matches("[0-7]{3,4}") && fragment.getSftpSessionValue() != null) {
                        fragment.getSftpSessionValue().changeMode(pathOf(fragment, entry.getName()),
                                Integer.parseInt(mode, 8));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the file in a text editor in the terminal of the session.
     */
    public void editInTerminal(SftpFragment2 fragment, String path) {
        TerminalSession terminal = fragment.getSftpSessionValue() != null
                ? fragment.getSftpSessionValue().getTerminalSession() : null;
        if (terminal == null) {
            Toast.makeText(fragment.requireContext(), R.string.sftp_no_terminal, Toast.LENGTH_SHORT).show();
            return;
        }
        // Backslash-escaped spaces are turned back into plain spaces, then the path is
        // single-quoted. For example, my\ file's.txt becomes vi 'my file'\''s.txt'. The newline
        // makes the shell run the command.
        terminal.putText("vi " + shellQuote(path.replace("\\ ", " ")) + "\n");
    }

    /**
     * Fetches the file and opens it in the app of the given package once it is on the device.
     */
    public void editWithEditor(SftpFragment2 fragment, String path, String editorPackage) {
        pendingEditorPackage = editorPackage;
        // Only the last part of the path is kept; the entry is sent from the fragment's current
        // directory with size 0 as a regular file.
        String name = new File(path).getName();
        sendEntries(fragment, Collections.singletonList(new FileEntry(name, name, 0, false, FileEntry.TYPE_REGULAR)));
    }

    /**
     * Asks for a new name of the entry and renames it in its directory.
     */
    public void rename(SftpFragment2 fragment, String name) {
        EditText input = new EditText(fragment.requireContext());
        input.setText(name);
        input.setSelection(name.length());
        new MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle(R.string.sftp_rename)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String newName = input.getText().toString().trim();
                    // An empty name or an unchanged name (after trimming) does nothing.
                    if (!TextUtils.isEmpty(newName) && !newName.equals(name) && fragment.getSftpSessionValue() != null) {
                        fragment.getSftpSessionValue().rename(pathOf(fragment, name), pathOf(fragment, newName));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Fetches the file and opens it in an app that views its type once it is on the device.
     */
    public void openFile(SftpFragment2 fragment, FileEntry entry) {
        // Clearing the package keeps an earlier editor choice from steering this open.
        pendingEditorPackage = null;
        sendEntries(fragment, Collections.singletonList(entry));
    }

    /**
     * The session reports where a fetched file landed; it is opened as asked.
     */
    public void onUriReady(Uri fileUri) {
        if (fileUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(fileUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a package set, only that app may take the intent; when it does not match,
        // startActivity throws and the toast below is shown.
        if (pendingEditorPackage != null) {
            intent.setPackage(pendingEditorPackage);
        }
        onUiThread(destination, () -> {
            try {
                destination.requireContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(destination.requireContext(), R.string.sftp_no_app_to_open, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onTransferFinished() {
        destination.setVisibilityMode(destination.getVisibilityMode());
    }

    /**
     * The dialog and the messages of a transfer are shown on the main thread, whichever thread
     * the session reports in.
     */
    private static void onUiThread(SftpFragment2 fragment, Runnable action) {
        // A fragment with no activity, such as one that has been detached, drops the action
        // silently.
        android.app.Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Forgets the finished transfer.
     */
    public void release() {
        // Drops the references only; the dialog is not dismissed here.
        transferDialog = null;
        pendingEditorPackage = null;
    }

    public void showTransferSuccess(SftpFragment2 fragment) {
        onUiThread(fragment, () -> Toast.makeText(fragment.requireContext(), R.string.sftp_transfer_finished,
                Toast.LENGTH_SHORT).show());
    }

    public void showTransferError(SftpFragment2 fragment) {
        onUiThread(fragment, () -> Toast.makeText(fragment.requireContext(), R.string.sftp_transfer_failed,
                Toast.LENGTH_LONG).show());
    }

    private SftpProgressMonitor showTransferDialog(SftpFragment2 fragment) {
        View view = View.inflate(fragment.requireContext(), R.layout.sftp_transfer_dialog, null);
        ProgressBar progressBar = view.findViewById(R.id.transfer_progress);
        TextView fileName = view.findViewById(R.id.transfer_file_name);
        transferDialog = new MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle(R.string.sftp_transferring)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancel stops only the source list's session, and only when that session is
                    // an SftpManager. Because the dialog is not cancelable, this button is the
                    // only way to close it.
                    if (fragment.getSftpSessionValue() instanceof SftpManager) {
                        ((SftpManager) fragment.getSftpSessionValue()).cancelTransferring();
                    }
                })
                .setCancelable(false)
                .show();
        return new SftpProgressMonitor() {
            // totalSize is for all files; doneSize is the sum of finished files; currentSize and
            // currentCount belong to the file under way.
            private long totalSize;
            private long doneSize;
            private long currentSize;
            private long currentCount;

            @Override
            public void setTotalSize(long size) {
                totalSize = size;
                doneSize = 0;
                onUiThread(fragment, () -> {
                    progressBar.setMax(1000);
                    progressBar.setProgress(0);
                });
            }

            @Override
            public void startTransfer(int operation, String sourcePath, String destinationPath, long size) {
                currentSize = size;
                currentCount = 0;
                onUiThread(fragment, () -> fileName.setText(new File(sourcePath).getName()));
            }

            /**
             * The bytes of the file under way count up to its size.
             */
            @Override
            public void count(long bytes) {
                currentCount += bytes;
                // The cap keeps an over-count on one file from spilling into the next file's
                // share: with 100 done, a size of 50 and 70 counted, 150 is shown, not 170.
                showProgress(doneSize + Math.min(currentCount, currentSize));
            }

            @Override
            public void completeFile() {
                doneSize += currentSize;
                currentSize = 0;
                currentCount = 0;
                showProgress(doneSize);
            }

            private void showProgress(long done) {
                // Done bytes per 1000 of the total: 500,000 of 2,000,000 gives 250. A total of
                // zero shows a full bar, and the result never goes above 1000.
                int progress = totalSize > 0 ? (int) Math.min(1000, done * 1000 / totalSize) : 1000;
                onUiThread(fragment, () -> progressBar.setProgress(progress));
            }

            @Override
            public void stop() {
                // Fills the bar whatever the count reached.
                onUiThread(fragment, () -> progressBar.setProgress(1000));
            }
        };
    }

    private static boolean isLocal(SftpManager manager) {
        // A session without a connection counts as remote.
        return manager.getSshConnection() != null && manager.getSshConnection().getHostType() == HostType.local;
    }

    /**
     * An S3 source is checked first. For example, S3 to local gives FROM_S3_TO_LOCAL, and local to
     * S3 gives FROM_LOCAL_TO_S3. Only without S3 on either side is local against remote decided.
     */
    private static int transferType(SftpManager from, SftpManager to) {
        if (from.isS3Manager()) {
            return isLocal(to) ? SftpManager.FROM_S3_TO_LOCAL : to.isS3Manager() ? SftpManager.FROM_S3_TO_S3 : SftpManager.FROM_S3_TO_REMOTE;
        }
        if (to.isS3Manager()) {
            return isLocal(from) ? SftpManager.FROM_LOCAL_TO_S3 : SftpManager.FROM_REMOTE_TO_S3;
        }
        if (isLocal(from)) {
            return isLocal(to) ? SftpManager.FROM_LOCAL_TO_LOCAL : SftpManager.FROM_LOCAL_TO_REMOTE;
        }
        return isLocal(to) ? SftpManager.FROM_REMOTE_TO_LOCAL : SftpManager.FROM_REMOTE_TO_REMOTE;
    }

    private static String pathOf(SftpFragment2 fragment, String name) {
        // Joins with File.separator, which is "/" on Android: "/home/u" and "a.txt" give
        // "/home/u/a.txt".
        return fragment.getCurrentPathValue() + File.separator + name;
    }

    private static String shellQuote(String value) {
        // Each ' closes the quote, adds an escaped ', and reopens the quote, so it's becomes
        // 'it'\''s' and the shell reads it as one word.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
