/*
 * Helpers for stored cloud credentials. One static method removes four fixed entries from the
 * app's shared key-value storage. The other builds a confirmation dialog that passes the
 * positive-button click to the caller's listener.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

import storage.KeyValueStorage;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class AwsCredentialsUtils {
    public static void clearAwsCredentials() {
        // The results of the remove calls are not checked, so a call when nothing is stored runs
        // the same four removals.
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        storage.remove("6177735F6163636573735F6B6579");
        storage.remove("6177735F7365637265745F6B6579");
        storage.remove("6177735F73335F6275636B65745F6E616D65");
        storage.remove("6177735F73335F726567696F6E5F6E616D65");
    }

    public static void showForgetCredentialsDialog(Context context, DialogInterface.OnClickListener listener) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder
                .setTitle(R.string.aws_forget_credentials_title)
                .setMessage(R.string.aws_forget_credentials_message);

        // Cancel only dismisses the dialog, while the positive button's click goes straight to the
        // supplied listener with the dialog and the button index.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton("Forget", listener)
                .show();

    }
}
