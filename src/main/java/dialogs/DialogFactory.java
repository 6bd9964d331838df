package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.amazonaws.services.s3.model.StorageClass;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sftp.SftpSession;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

import java.io.File;

import filesystem.FileEntry;

/**
 * The dialogs of the file list.
 */
public class DialogFactory {

    public enum ActionType {
        remove
    }

    /**
     * A dialog around the text field layout; both buttons go to the listener.
     */
    public void showEditTextDialog(Fragment fragment, int titleRes, DialogInterface.OnClickListener listener,
                                   TextInputLayout inputLayout, TextInputEditText editText,
                                   LinearLayout dialogLayout) {
        editText.setSelection(editText.length());
        inputLayout.setError(null);
        new MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle(titleRes)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }

    /**
     * Asks whether to delete the given number of entries; the listener gets the positive button.
     */
    public void showDeleteConfirmation(Context context, DialogInterface.OnClickListener listener, int count) {
        new MaterialAlertDialogBuilder(context)
                .setMessage(context.getResources().getQuantityString(R.plurals.sftp_delete_confirmation, count, count))
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A dialog around the text field layout with OK and Cancel; the caller sets what OK does
     * once the dialog is shown.
     */
    public AlertDialog createEditTextDialog(Activity activity, LinearLayout dialogLayout) {
        return new MaterialAlertDialogBuilder(activity)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Offers the storage classes with the file's current one checked; OK changes the file to the
     * checked class through the fragment's session, answering the callback, and then tells the
     * listener.
     */
    public void showStorageClassDialog(SftpFragment2 fragment, DialogInterface.OnClickListener listener,
                                       SftpSession.StorageClassCallback callback, FileEntry file,
                                       StorageClass currentClass) {
        StorageClass[] classes = StorageClass.values();
        String[] titles = new String[classes.length];
        int checked = 0;
        for (int i = 0; i < classes.length; i++) {
            titles[i] = classes[i].toString();
            if (classes[i] == currentClass) {
                checked = i;
            }
        }
        int[] choice = {checked};
        new MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle(R.string.sftp_storage_class)
                .setSingleChoiceItems(titles, checked, (dialog, which) -> choice[0] = which)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    SftpSession session = fragment.getSftpSessionValue();
                    if (session != null && classes[choice[0]] != currentClass) {
                        String path = fragment.getCurrentPathValue() + File.separator + file.getName();
                        session.changeStorageClass(path, classes[choice[0]], callback);
                    }
                    listener.onClick(dialog, which);
                })
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }

    /**
     * Tells that a directory could not be removed as asked and offers to remove it with its
     * content; the listener gets a tap on the remove button.
     */
    public void showRemoveDialog(Activity activity, View.OnClickListener listener, String directory,
                                 String errorMessage, ActionType actionType) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(directory)
                .setMessage(errorMessage)
                .setPositiveButton(actionType == ActionType.remove ? R.string.delete : R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            listener.onClick(v);
            dialog.dismiss();
        }));
        dialog.show();
    }
}
