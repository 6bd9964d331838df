package com.server.auditor.ssh.client.synchronization;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.sync.BulkAccountRepository;
import app.util.CoreHolder;
import hostdetails.HistoryEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Starts the sync actions of the signed-in account and hands their results to the registered receivers.
 * Without a signed-in account nothing is sent. The profile and bulk sync asks the server for the account, and
 * an API key that the server no longer accepts is reported as 401; then, like the full sync, it runs the full
 * sync of the vault data (FullBulkSync) on the sync thread, one at a time. The other actions end as offline.
 */
public class SyncServiceHelper {

    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService bulkExecutor = Executors.newSingleThreadExecutor();

    public void addListener(SyncCallbackResultReceiver listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    public void startFullSync() {
        startBulkSync("action_full_sync");
    }

    public void startProfileAndBulkSync() {
        if (!TermiusStorage.getInstance().isLoggedIn()) {
            return;
        }
        ServiceLocator locator = ServiceLocator.INSTANCE;
        BulkAccountRepository repository = new BulkAccountRepository(
                locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher(), locator.getJsonConfig());
        new Thread(() -> {
            BulkAccountRepository.SyncResult result;
            try {
                result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> repository.fetchBulkAccount(continuation));
            } catch (InterruptedException e) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result instanceof BulkAccountRepository.SyncResult.Unauthorized) {
                    report("action_full_profile_bulk_sync", 401, null);
                } else if (result instanceof BulkAccountRepository.SyncResult.AppOutdatedError) {
                    report("action_full_profile_bulk_sync", 490,
                            ((BulkAccountRepository.SyncResult.AppOutdatedError) result).getMessage());
                } else if (result instanceof BulkAccountRepository.SyncResult.Success) {
                    startBulkSync("action_full_profile_bulk_sync");
                } else {
                    startSync("action_full_profile_bulk_sync");
                }
            });
        }).start();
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

    private void startBulkSync(String action) {
        TermiusStorage storage = TermiusStorage.getInstance();
        if (!storage.isLoggedIn()) {
            return;
        }
        storage.getSyncInProgressLiveData().postValue(Boolean.TRUE);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        bulkExecutor.execute(() -> {
            FullBulkSync.Report result = new FullBulkSync(DependencyContainer.getInstance(), storage,
                    locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher(), locator.getJsonConfig()).run();
            new Handler(Looper.getMainLooper()).post(() -> report(action, result.getCode(),
                    result.getOutdatedMessage(), result.getBadRequest()));
        });
    }

    private void startSync(String action) {
        TermiusStorage storage = TermiusStorage.getInstance();
        if (!storage.isLoggedIn()) {
            return;
        }
        storage.getSyncStatusLiveData().postValue("offline");
        report(action, -1, null);
    }

    private void report(String action, int responseCode, String outdatedMessage) {
        report(action, responseCode, outdatedMessage, null);
    }

    private void report(String action, int responseCode, String outdatedMessage, BulkBadRequest badRequest) {
        Bundle result = new Bundle();
        result.putString("bundle_action", action);
        result.putString("bundle_outdated_message", outdatedMessage);
        result.putParcelable("bad_request_error_model", badRequest);
        for (SyncCallbackResultReceiver listener : listeners) {
            listener.onServiceCallback(responseCode, result);
        }
    }
}
