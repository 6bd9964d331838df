package com.server.auditor.ssh.client.synchronization;

import android.os.Bundle;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import app.util.CoreHolder;
import hostdetails.HistoryEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the sync actions of the signed-in account and hands their results to the registered receivers.
 * Without a signed-in account nothing is sent. This build has no sync server, so a signed-in account's
 * request ends as offline.
 */
public class SyncServiceHelper {

    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();

    public void addListener(SyncCallbackResultReceiver listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    public void startFullSync() {
        startSync("action_full_sync");
    }

    public void startProfileAndBulkSync() {
        startSync("action_full_profile_bulk_sync");
    }

    public void activateDevice() {
        startSync("action_activate_device");
    }

    /**
     * Sends the terminal settings of this device (font, size and colour scheme) to the account.
     */
    public void putAppSettings() {
        startSync("action_put_app_settings");
    }

    /**
     * Asks for a page of the synced connection history; a null offset asks for the newest page. The history
     * screen reloads once the request has ended.
     */
    public void startHistorySync(Long lastId, Integer offset) {
        startSync("action_history_sync");
        if (TermiusStorage.getInstance().isLoggedIn()) {
            CoreHolder.getCore().post(new HistoryEvent());
        }
    }

    /**
     * Sends the connection history recorded on this device.
     */
    public void startHistorySend() {
        startSync("history_send_action");
    }

    public void deleteAllHistory() {
        startSync("action_delete_all_history");
    }

    private void startSync(String action) {
        TermiusStorage storage = TermiusStorage.getInstance();
        if (!storage.isLoggedIn()) {
            return;
        }
        storage.getSyncStatusLiveData().postValue("offline");
        Bundle result = new Bundle();
        result.putString("bundle_action", action);
        for (SyncCallbackResultReceiver listener : listeners) {
            listener.onServiceCallback(-1, result);
        }
    }
}
