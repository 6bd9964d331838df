/*
 * Turns each connectivity broadcast into one of two calls on the single SyncListener given through
 * setListener. Broadcasts that come before a listener is set are dropped, not kept for later.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import listeners.SyncListener;

/**
 * Reports connectivity changes to its listener: available when the device has a connected network,
 * lost otherwise.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private SyncListener listener;

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as having no active network, so the
        // listener hears that the network is lost.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (networkInfo != null && networkInfo.isConnected()) {
            listener.onNetworkAvailable();
        } else {
            listener.onNetworkLost();
        }
    }
}
