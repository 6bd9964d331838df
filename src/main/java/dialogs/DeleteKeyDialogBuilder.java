package dialogs;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.server.auditor.ssh.client.R;

/**
 * Fills a dialog builder with the question asked before a key is deleted; the caller adds the
 * buttons.
 */
public class DeleteKeyDialogBuilder {

    private final MaterialAlertDialogBuilder builder;

    public DeleteKeyDialogBuilder(MaterialAlertDialogBuilder builder) {
        this.builder = builder;
    }

    public MaterialAlertDialogBuilder buildDeleteKeyDialog() {
        return builder.setTitle(R.string.delete_key_dialog_title)
                .setMessage(R.string.delete_key_dialog_message);
    }

    /**
     * For a key that hosts use: they lose it with the deletion.
     */
    public MaterialAlertDialogBuilder buildDeleteAttachedKeyDialog() {
        return builder.setTitle(R.string.delete_key_dialog_title)
                .setMessage(R.string.delete_attached_key_dialog_message);
    }
}
