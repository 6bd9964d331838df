/*
 * Wraps a MaterialAlertDialogBuilder so the message and the negative button can be set in one
 * chain before create.
 */
package alerts;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Error alert built on a dialog builder; the setters chain.
 */
public final class MergeIssueDialog {

    private final MaterialAlertDialogBuilder builder;

    public MergeIssueDialog(MaterialAlertDialogBuilder builder) {
        this.builder = builder;
    }

    public MergeIssueDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public MergeIssueDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    /**
     * Each call asks the builder for a new AlertDialog with whatever has been set so far; the
     * dialog is not shown here.
     */
    public AlertDialog create() {
        return builder.create();
    }
}
