/*
 * Shows a dialog saying this app version is outdated. It offers to open the app's store page or to
 * dismiss.
 */
package com.server.auditor.ssh.client.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

import app.util.PlayStoreLinks;

/**
 * Tells the user that this version of the app is outdated and offers its store page.
 */
public class OutdatedAppDialog {

    private final Activity activity;

    public OutdatedAppDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The update button opens the PlayStoreLinks URL with ACTION_VIEW. The later button has no
     * listener, so it only closes the dialog.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update_action, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(PlayStoreLinks.getPlayStoreUrl(activity)))))
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}
