package com.server.auditor.ssh.client.synchronization;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import analytics.Analytics;
import apikey.ApiKeyStore;
import app.account.AppSettingsSync;
import app.account.ChangePasswordInteractor;
import app.account.DeviceActivationInteractor;
import app.account.UserProfileApiInteractor;
import app.di.DependencyContainer;
import app.di.PreferencesKeyValueRepository;
import app.di.ServiceLocator;
import app.hosts.GroupSharingService;
import app.sync.AccountSyncManager;
import app.sync.AppApiKeyRepository;
import app.sync.AuthorizedFeaturesRepository;
import app.sync.BulkAccountRepository;
import app.sync.ChangePasswordRepository;
import app.sync.DeviceActivator;
import app.sync.SettingsFetcher;
import app.sync.SettingsSaver;
import app.sync3.HistoryClearRepository;
import app.teamkey.Base64Codec;
import device.DeviceInfoRepository;
import app.util.CoreHolder;
import app.util.NetworkUtils;
import hostdetails.HistoryEvent;
import logging.ExceptionLogger;
import presence.TeamPresenceSource;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Starts the sync actions of the signed-in account and hands their results to the registered receivers.
 * Without a signed-in account nothing is sent. The profile and bulk sync asks the server for the account and
 * stores it (UserProfileApiInteractor), and an API key that the server no longer accepts is reported as 401;
 * then, like the full sync, it runs the full
 * sync of the vault data (FullBulkSync) on the sync thread, one at a time. The other actions end as offline.
 */
public class SyncServiceHelper {

    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService bulkExecutor = Executors.newSingleThreadExecutor();
    private static final int CRYPTO_SALT_BYTES = 32;
    private UserProfileApiInteractor userProfileApiInteractor;

    public void addListener(SyncCallbackResultReceiver listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    public void startFullSync() {
        startBulkSync("action_full_sync");
    }

    /**
     * Whether the device has no network the sync could reach the server through.
     */
    public boolean isNoConnection() {
        return !NetworkUtils.isNetworkConnected(TermiusApplication.getAppContext());
    }

    public void startProfileAndBulkSync() {
        fetchUserProfile("action_full_profile_bulk_sync", () -> startBulkSync("action_full_profile_bulk_sync"));
    }

    /**
     * Tells the server that this device, with its current push token, is active for the account.
     */
    public void activateDevice() {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        DeviceActivationInteractor interactor = new DeviceActivationInteractor(new DeviceInfoRepository(),
                new DeviceActivator(locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher()));
        runAndReport("action_activate_device", interactor::fetchActivationResult);
    }

    /**
     * Sends the terminal settings of this device (the colour scheme, and whether keys and passwords sync) to the
     * account.
     */
    public void putAppSettings() {
        runAndReport("action_put_app_settings", appSettingsSync()::pushSettings);
    }

    private AppSettingsSync appSettingsSync() {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        TermiusStorage storage = TermiusStorage.getInstance();
        return new AppSettingsSync(storage, new PreferencesKeyValueRepository(storage.getPreferences()),
                new SettingsSaver(locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher()),
                new SettingsFetcher(locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher()));
    }

    /**
     * Runs a signed-in account's request off the main thread and reports its response code; a server that can't
     * be reached ends as offline.
     */
    private void runAndReport(String action, IntSupplier request) {
        if (!TermiusStorage.getInstance().isLoggedIn()) {
            return;
        }
        new Thread(() -> {
            int responseCode;
            try {
                responseCode = request.getAsInt();
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> startSync(action));
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> report(action, responseCode, null));
        }).start();
    }

    /**
     * Asks for a page of the synced connection history; a null offset asks for the newest page. The history
     * service sends this device's new entries first, and the history screen reloads once the page is in.
     */
    public void startHistorySync(Long lastId, Integer offset) {
        Intent intent = historyIntent(null);
        if (intent != null && offset != null) {
            intent.putExtra(HistorySyncService.HISTORY_OFFSET, offset.intValue());
        }
        startHistoryService(intent);
    }

    /**
     * Sends the connection history recorded on this device.
     */
    public void startHistorySend() {
        startHistoryService(historyIntent(HistorySyncService.HISTORY_SEND_ACTION));
    }

    /**
     * Loads the synced connection history again from its newest page.
     */
    public void retrieveAllHistory() {
        startHistoryService(historyIntent("action_retrieve_all_history"));
    }

    /**
     * Clears the account's history on the server, then the history rows of this device, and reloads the
     * history screen. The clear goes through the history service's queue, so a page asked for after it is
     * loaded once the clear has answered.
     */
    public void deleteAllHistory() {
        startHistoryService(historyIntent(HistorySyncService.HISTORY_CLEAR_ACTION));
    }

    /**
     * The history service's part of deleteAllHistory, run on its worker thread.
     */
    void clearHistory() {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        HistoryClearRepository repository = new HistoryClearRepository(
                locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher());
        HistoryClearRepository.ClearHistoryResult result;
        try {
            result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> repository.clearHistory(continuation));
        } catch (InterruptedException e) {
            return;
        }
        if (result instanceof HistoryClearRepository.ClearHistoryResult.Success) {
            DependencyContainer.getInstance().getHistoryApiAdapter().deleteAllItems();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result instanceof HistoryClearRepository.ClearHistoryResult.Success) {
                report("action_delete_all_history", 200, null);
            } else if (result instanceof HistoryClearRepository.ClearHistoryResult.NetworkException) {
                startSync("action_delete_all_history");
            } else {
                report("action_delete_all_history", -1, null);
            }
            CoreHolder.getCore().post(new HistoryEvent());
        });
    }

    /**
     * The request to the history service; null without a signed-in account.
     */
    private Intent historyIntent(String action) {
        if (!TermiusStorage.getInstance().isLoggedIn()) {
            return null;
        }
        return new Intent(TermiusApplication.getAppContext(), HistorySyncService.class).setAction(action);
    }

    private void startHistoryService(Intent intent) {
        if (intent != null) {
            TermiusApplication.getAppContext().startService(intent);
        }
    }

    /**
     * Reports that the history service loaded the synced history again (200), or why not.
     */
    void reportHistoryRetrieved(int responseCode, Bundle extras) {
        new Handler(Looper.getMainLooper()).post(() -> report("action_retrieve_all_history", responseCode, null, null, extras));
    }

    /**
     * The full sync run before the move to the new encryption; its result (action_full_sync) carries the
     * request code under codeKey. False, with nothing started, without a signed-in account.
     */
    public boolean startSyncBeforeNewCrypto(String codeKey, int requestCode) {
        TermiusStorage storage = TermiusStorage.getInstance();
        if (!storage.isLoggedIn()) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putInt(codeKey, requestCode);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        bulkExecutor.execute(() -> {
            FullBulkSync.Report result = new FullBulkSync(DependencyContainer.getInstance(), storage,
                    locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher(), locator.getJsonConfig()).run();
            new Handler(Looper.getMainLooper()).post(() -> report("action_full_sync", result.getCode(),
                    result.getOutdatedMessage(), result.getBadRequest(), extras));
        });
        return true;
    }

    /**
     * Loads the synced history again before the move to the new encryption; the result carries the request
     * code under codeKey.
     */
    public void startLoadHistoryBeforeNewCrypto(String codeKey, int requestCode) {
        Intent intent = historyIntent("action_retrieve_all_history");
        if (intent != null) {
            intent.putExtra(codeKey, requestCode);
        }
        startHistoryService(intent);
    }

    /**
     * Makes the salts the account's keys derive from anew and keeps them on the stored API key, so that a
     * password change derives the new password's keys with them.
     */
    public void regenerateCryptoSpec() {
        TermiusStorage storage = TermiusStorage.getInstance();
        ApiKey apiKey = storage.getApiKey();
        if (apiKey != null) {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[CRYPTO_SALT_BYTES];
            byte[] hmacSalt = new byte[CRYPTO_SALT_BYTES];
            random.nextBytes(salt);
            random.nextBytes(hmacSalt);
            apiKey.setSalt(Base64Codec.encode(salt));
            apiKey.setHmacSalt(Base64Codec.encode(hmacSalt));
            ApiKeyStore.INSTANCE.store(storage.getKeyValueStorage(), apiKey);
        }
        int responseCode = apiKey != null ? 200 : 401;
        new Handler(Looper.getMainLooper()).post(() -> report("action_regenerate_crypto_specs", responseCode, null));
    }

    /**
     * Sends the password change with the synced items encrypted anew; the account's new API key is kept.
     */
    public void startChangePassword(ChangePasswordModel model) {
        changePassword("action_change_password", model);
    }

    /**
     * Sends the new password of an account whose keys a password of this device protects, with its personal
     * key set encrypted anew.
     */
    public void authDevicePassword(byte[] key, byte[] salt, String encryptedPrivateKey, String publicKey,
                                   String keySalt, String keyHmacSalt, String securityToken) {
        changePassword("action_change_password_v4.1", new ChangePasswordModel(Base64Codec.encode(salt),
                Base64Codec.encode(key), keySalt, keyHmacSalt, Collections.emptyList(), securityToken,
                new EncryptedPersonalKeySetRequest(encryptedPrivateKey, publicKey)));
    }

    /**
     * Fetches the account's profile again; the hub runs the full sync once it is in (200).
     */
    public void getUserProfile() {
        fetchUserProfile("action_get_user_profile", () -> report("action_get_user_profile", 200, null));
    }

    /**
     * Asks the server for the account off the main thread; the account sync stores it (two-factor, plan, team,
     * encryption schema and the rest), then onStored runs on the main thread. A failure is reported for the
     * action, a server that can't be reached as offline.
     */
    private void fetchUserProfile(String action, Runnable onStored) {
        if (!TermiusStorage.getInstance().isLoggedIn()) {
            return;
        }
        new Thread(() -> {
            ProfileCallback callback = new ProfileCallback(action);
            int responseCode = userProfileApiInteractor().fetchUserProfile(callback).getResultCode();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (responseCode == 200) {
                    onStored.run();
                    if (callback.firstSync && !"action_full_profile_bulk_sync".equals(action)) {
                        startFullSync();
                    }
                } else if (!callback.reported) {
                    report(action, responseCode, null);
                }
            });
        }).start();
    }

    private synchronized UserProfileApiInteractor userProfileApiInteractor() {
        if (userProfileApiInteractor == null) {
            ServiceLocator locator = ServiceLocator.INSTANCE;
            TermiusStorage storage = TermiusStorage.getInstance();
            AccountSyncManager accountSyncManager = new AccountSyncManager(storage.getKeyValueStorage(), storage,
                    Analytics.getInstance(), ExceptionLogger.Logger, new TeamPresenceSource(
                    locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher()), locator.getNavigationFlow(),
                    new AuthorizedFeaturesRepository(storage.getInsensitiveKeyValueRepository()),
                    new GroupSharingService(), locator.getJsonConfig());
            userProfileApiInteractor = new UserProfileApiInteractor(new BulkAccountRepository(
                    locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher(), locator.getJsonConfig()),
                    accountSyncManager, appSettingsSync());
        }
        return userProfileApiInteractor;
    }

    /**
     * Reports the account fetch's failures for the action; remembers whether the account asked for its first
     * full sync.
     */
    private final class ProfileCallback implements UserProfileApiInteractor.UserProfileApiCallback {
        private final String action;
        private volatile boolean reported;
        private volatile boolean firstSync;

        ProfileCallback(String action) {
            this.action = action;
        }

        @Override
        public void sendResponseCodeUnexpectedError() {
            post(0, null);
        }

        @Override
        public void sendResponseCodeNetworkError() {
            reported = true;
            new Handler(Looper.getMainLooper()).post(() -> startSync(action));
        }

        @Override
        public void sendResponseCodeUnauthorized() {
            post(401, null);
        }

        @Override
        public void sendResponseCodeOutdated(String message) {
            post(490, message);
        }

        @Override
        public void requestFirstSync() {
            firstSync = true;
        }

        @Override
        public void requestUpdateHomeScreenWidget() {
            Context context = TermiusApplication.getAppContext();
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()));
        }

        private void post(int responseCode, String message) {
            reported = true;
            new Handler(Looper.getMainLooper()).post(() -> report(action, responseCode, message));
        }
    }

    /**
     * Reports 201 when the server took the change, 429 with "throttling_seconds", the server's code with its
     * body in "bundle_error_body", or -1 when the server can't be reached.
     */
    private void changePassword(String action, ChangePasswordModel model) {
        TermiusStorage storage = TermiusStorage.getInstance();
        ServiceLocator locator = ServiceLocator.INSTANCE;
        ChangePasswordInteractor interactor = new ChangePasswordInteractor(
                new ChangePasswordRepository(locator.getPrimarySyncClientFactory(), locator.getNetworkDispatcher()),
                new AppApiKeyRepository(storage), storage);
        new Thread(() -> {
            Bundle result = new Bundle();
            result.putString("bundle_action", action);
            int responseCode;
            try {
                ChangePasswordInteractor.ChangePasswordResult changed = interactor.changePassword(model);
                if (changed instanceof ChangePasswordInteractor.ChangePasswordResult.ThrottlingError) {
                    responseCode = 429;
                    result.putInt("throttling_seconds",
                            ((ChangePasswordInteractor.ChangePasswordResult.ThrottlingError) changed).getSeconds());
                } else if (changed instanceof ChangePasswordInteractor.ChangePasswordResult.Failed) {
                    ChangePasswordInteractor.ChangePasswordResult.Failed failed =
                            (ChangePasswordInteractor.ChangePasswordResult.Failed) changed;
                    responseCode = failed.getResultCode();
                    result.putString("bundle_error_body", failed.getErrorBody());
                } else {
                    responseCode = 201;
                }
            } catch (Exception e) {
                responseCode = -1;
            }
            int code = responseCode;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (SyncCallbackResultReceiver listener : listeners) {
                    listener.onServiceCallback(code, result);
                }
            });
        }).start();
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
        report(action, responseCode, outdatedMessage, badRequest, Bundle.EMPTY);
    }

    private void report(String action, int responseCode, String outdatedMessage, BulkBadRequest badRequest,
                        Bundle extras) {
        Bundle result = extras != null ? new Bundle(extras) : new Bundle();
        result.putString("bundle_action", action);
        result.putString("bundle_outdated_message", outdatedMessage);
        result.putParcelable("bad_request_error_model", badRequest);
        for (SyncCallbackResultReceiver listener : listeners) {
            listener.onServiceCallback(responseCode, result);
        }
    }
}
