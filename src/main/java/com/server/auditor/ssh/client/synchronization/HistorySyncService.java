/*
 * Background intent service that sends locally recorded connection history to the sync API in
 * encrypted bulk batches and loads remote history pages into a local cache table. onHandleIntent
 * runs the clear action at once; otherwise, when the device is online, sync is enabled and the
 * user is logged in, it passes the action, limit and offset to handleAction. handleAction syncs
 * the team key and builds a versioned cipher from the personal key data and stored keys. It then
 * either sends pending rows, or sends and then loads one page, posting whether more pages exist.
 * Failed bulk sends are counted in the insensitive preferences, and that count sets a back-off
 * window for automatic sends. The loadResult field carries the outcome from handleAction back to
 * onHandleIntent, which reports it for the retrieve-all action.
 */
package com.server.auditor.ssh.client.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryLocal;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import kotlin.text.StringsKt;

import app.util.DateTimeUtils;
import app.util.NetworkUtils;
import app.util.CoreHolder;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import hostdetails.HistoryEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;

import app.sync3.VaultRepository;
import app.sync3.VaultKeysRepository;

import app.history.VaultDataLoader;

import cryptosystem.MemberCryptoSystem;
import cryptosystem.CryptoSystem;

import vault.PersonalVaultKeyData;

import app.sync.api.TeamKeySynchronizer;
import app.sync.api.VaultKeysValidationResult;

import retrofit2.Response;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.di.DependencyContainer;
import app.di.KeyValueRepository;
import app.di.ServiceLocator;

import kotlinx.serialization.json.Json;

import logging.ExceptionLogger;

import app.teamkey.CipherSettings;
import app.teamkey.CryptoWrapper;
import app.teamkey.VersionedCipherWrapper;

import app.teamkey.KeyDerivation;

import app.sync.api.TeamKeyValidator;

/**
 * IntentService runs onHandleIntent for queued intents one at a time on a worker thread, so the
 * blocking network calls below are allowed and loadResult is not touched by two calls at once.
 */
public final class HistorySyncService extends IntentService {
    public static final String API_MODEL_VERSION_CODE = "version_code";
    /**
     * Page size used when the intent carries no history_limit extra; DEFAULT_OFFSET likewise
     * starts loading from the first item.
     */
    private static final int DEFAULT_LIMIT = 100;
    private static final int DEFAULT_OFFSET = 0;
    public static final int $stable = 8;
    public static final HistorySyncService.Companion Companion = new HistorySyncService.Companion((DefaultConstructorMarker)null);
    public static final String HISTORY_LIMIT = "history_limit";
    public static final String HISTORY_OFFSET = "history_offset";
    public static final String HISTORY_SEND_ACTION = "history_send_action";
    /**
     * Handled before any network or login check, so clearing history works offline.
     */
    static final String HISTORY_CLEAR_ACTION = "action_delete_all_history";
    /**
     * Upper bound on rows put in one bulk request; rows beyond it wait for a later send pass.
     */
    private static final int HISTORY_SEND_MAX_COUNT = 50;
    /**
     * Preference keys for the back-off state; the methods below use the same strings written
     * inline.
     */
    private static final String LAST_HISTORY_SEND_NETWORK_ERROR = "last_history_send_error";
    private static final String LAST_HISTORY_SEND_NETWORK_ERROR_TIME = "last_history_send_error_time";
    private static final String LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT = "last_history_send_errors_count";
    /**
     * Cap and per-error step of the send back-off in milliseconds;
     * checkLastHistorySendWithoutErrors uses the same values inline.
     */
    private static final long MAX_TIMEOUT = 300000L;
    private static final String SYNC_INTENT_SERVICE_NAME = "HistorySyncService";
    private static final long TIMEOUT = 60000L;
    private final DependencyContainer saFactory;
    private final Json jsonConverter;
    private final LastConnectionCacheDBAdapter lastConnectionCacheDBAdapter;
    private final LastConnectionDBAdapter lastConnectionDbAdapter;
    private final TermiusStorage termiusStorage;
    /** How the last load ended: 200 loaded, -1 offline, 0 failed. */
    private int loadResult;
    
    /**
     * All adapters and the JSON configuration are fetched once per service instance from the
     * shared singletons.
     */
    public HistorySyncService() {
        super("HistorySyncService");
        this.termiusStorage = TermiusStorage.getInstance();
        this.jsonConverter = ServiceLocator.INSTANCE.getJsonConfig();
        DependencyContainer dependencyContainer = DependencyContainer.getInstance();
        this.saFactory = dependencyContainer;
        LastConnectionCacheDBAdapter cacheAdapter = dependencyContainer.getLastConnectionCacheDbAdapter();
        this.lastConnectionCacheDBAdapter = cacheAdapter;
        LastConnectionDBAdapter dbAdapter = dependencyContainer.getLastConnectionDbAdapter();
        this.lastConnectionDbAdapter = dbAdapter;
    }
    
    /**
     * Only created inside saveHistorySendError so that a failed bulk send is logged; nothing shown
     * here throws it.
     */
    public static final class HistorySendException extends Exception {
        public static final int $stable = 0;
        
        public HistorySendException(String msg) {
            super(msg);
        }
    }

    /**
     * Returns true when no send error is recorded, or when the last error is older than the
     * timeout. Example: 2 errors give 120000 ms, so an error 90 s ago returns false and one 150 s
     * ago returns true; 10 errors would give 600000 ms, capped to 300000.
     */
    private final boolean checkLastHistorySendWithoutErrors() {
        SharedPreferences sharedPreferences = this.termiusStorage.getInsensitiveKeyValueRepository();
        int lastErrorCount = sharedPreferences.getInt("last_history_send_errors_count", 0);
        if (lastErrorCount > 0) {
            long lastErrorTime = sharedPreferences.getLong("last_history_send_error_time", 0L);
            // Wait one minute per consecutive error, at most five minutes
            long timeOut;
            if ((timeOut = 60000L * (long)lastErrorCount) > 300000L) {
                timeOut = 300000L;
            }

            return System.currentTimeMillis() - lastErrorTime > timeOut;
        }

        return true;
    }
    
    /**
     * Called after a successful bulk send; removing all three keys resets the count to 0, so the
     * next back-off check returns true at once.
     */
    private final void clearHistorySendError(KeyValueRepository editor) {
        SharedPreferences.Editor localEditor = editor.edit();
        localEditor.remove("last_history_send_error");
        localEditor.remove("last_history_send_error_time");
        localEditor.remove("last_history_send_errors_count");
        localEditor.apply();
    }
    
    /**
     * Runs one sync pass for the given action. loadResult starts at 0 here and becomes 200 only
     * after a page is loaded; early returns and IllegalStateException leave it at 0, IOException
     * sets -1. The cryptor it builds is shared by the send and load steps and disposed before the
     * follow-up check.
     */
    private final void handleAction(String action, int limit, int offset) {
        try {
            loadResult = 0;
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            CoroutineDispatcher localStorageProvider = Dispatchers.getIO();
            KeyValueRepository keyValueRepository = this.termiusStorage.getInsensitiveKeyValueRepository();
            MutableLiveData isSyncingLiveData = this.termiusStorage.getSyncInProgressLiveData();
            TermiusStorage termiusStorage = this.termiusStorage;

            // The team key synchronizer and its helpers are rebuilt on every call rather than kept
            // as fields.
            TeamKeyValidator teamKeyValidator = new TeamKeyValidator(null, 1, null);
            VaultRepository identitySync = new VaultRepository(serviceLocator.getPrimarySyncClientFactory(), serviceLocator.getNetworkDispatcher());
            VaultKeysRepository hostSync = new VaultKeysRepository(serviceLocator.getPrimarySyncClientFactory(), serviceLocator.getNetworkDispatcher());
            VaultDataLoader vaultDataLoader = new VaultDataLoader(identitySync, hostSync);
            CryptoSystem.CryptoSystemFromKeyPairFactory cryptoSystemFromKeyPairFactory = new CryptoSystem.CryptoSystemFromKeyPairFactory();
            MemberCryptoSystem.SyncConfigBuilder syncConfigBuilder = new MemberCryptoSystem.SyncConfigBuilder();
            TeamKeySynchronizer teamKeySynchronizer = new TeamKeySynchronizer(localStorageProvider, keyValueRepository, isSyncingLiveData, termiusStorage, teamKeyValidator, vaultDataLoader, cryptoSystemFromKeyPairFactory, syncConfigBuilder);
            SyncRestInterface syncRestInterface;
            ApiKey apiKey = this.termiusStorage.getApiKey();
            // Without an API key there is nothing to authenticate with, so the pass ends with
            // loadResult 0 and no tables are touched.
            if (apiKey == null) return;

            syncRestInterface = serviceLocator.getPrimarySyncClientFactory().createCustomApiKeyApiClient(apiKey);
            // Blocking call on the worker thread; its result decides whether a personal key is
            // available for encryption.
            VaultKeysValidationResult validationResult = teamKeySynchronizer.syncTeamKeyBlocking(syncRestInterface);
            // A required relogin or missing personal key ends the pass before any send or load.
            if (validationResult.getRequireRelogin() || validationResult.getPersonalKeyData() == null) {
                return;
            }

            PersonalVaultKeyData personalVaultKeyData = validationResult.getPersonalKeyData();
            boolean isLegacyMode = this.termiusStorage.isLegacyMode();
            byte[] publicKeyBytes = personalVaultKeyData.getPublicKeyCopy();
            byte[] privateKeyBytes = personalVaultKeyData.getPrivateKeyCopy();
            byte[] encryptionKeyBytes = personalVaultKeyData.getEncryptionKeyCopy();
            MemberCryptoSystem.SyncConfigBuilder cryptoConfigBuilder = new MemberCryptoSystem.SyncConfigBuilder();
            CryptoWrapper personalCryptoWrapper = new CryptoWrapper(publicKeyBytes, privateKeyBytes, encryptionKeyBytes, null, cryptoConfigBuilder);

            SecretKey key = termiusStorage.getEncryptionKeySyncSafely();
            SecretKey hmacKey = termiusStorage.getHMacKeySyncSafely();
            // Flag 2 is Base64.NO_WRAP; both salts are stored as single-line Base64 strings.
            byte[] encryptionSalt = Base64.decode(termiusStorage.getEncryptionSalt(), 2);
            byte[] hmacSalt = Base64.decode(apiKey.getHmacSalt(), 2);
            KeyDerivation.CryptorConfigBuilder cryptorConfigBuilder = new KeyDerivation.CryptorConfigBuilder();
            CipherSettings cipherSettings = new CipherSettings(key, hmacKey, encryptionSalt, hmacSalt, cryptorConfigBuilder);

            // Combines the legacy-mode flag, the personal key wrapper and the cipher settings; the
            // same object encrypts uploads and decrypts downloaded commands.
            VersionedCipherWrapper remoteCryptor = new VersionedCipherWrapper(isLegacyMode, personalCryptoWrapper, cipherSettings);
            try {

            // Only key version 0 is accepted; any other version throws here, the finally block
            // still disposes the cryptor, and the catch below logs it with loadResult 0.
            if (remoteCryptor.getKeyVersion() != 0) {
                throw new IllegalStateException("Personal cryptor initialization failed".toString());
            }

            // An explicit send request sends whenever local rows exist and ignores the back-off
            // window.
            if (HISTORY_SEND_ACTION.equals(action)) {
                int historyCount = this.lastConnectionDbAdapter.getItemCount(null);
                if (historyCount > 0) {
                    this.startHistorySendSync(remoteCryptor, syncRestInterface);
                }
            } else {
                // load history
                int historyCount = this.lastConnectionDbAdapter.getItemCount(null);
                // Before loading, pending rows are sent only outside the back-off window, so
                // repeated send failures do not block loading.
                if (historyCount > 0 && this.checkLastHistorySendWithoutErrors()) {
                    this.startHistorySendSync(remoteCryptor, syncRestInterface);
                }

                // Loads exactly one page; the caller asks for later pages with a new intent
                // carrying a larger offset.
                boolean hasNextPage = this.startLoadingHistory(limit, offset, remoteCryptor, syncRestInterface);
                CoreHolder.getCore().post(new HistoryEvent(hasNextPage));
                // Set only after the page and event succeed; an exception from the load leaves 0
                // or -1.
                loadResult = 200;

                // Stores the number of non-deleted rows from the history API adapter.
                int hostDetailsCount = this.saFactory.getHistoryApiAdapter().getItemListWhichNotDeleted().size();
                this.termiusStorage.setHistoryCount(hostDetailsCount);
            }

            } finally {
                // The cryptor is disposed on every path, including when an exception is thrown.
                remoteCryptor.dispose();
            }
            // Local items are still pending: run another send pass outside the back-off window
            if (this.lastConnectionDbAdapter.getItemCount(null) > 0 && this.checkLastHistorySendWithoutErrors()) {
                // Starting a new intent queues the next send pass behind this one, so each pass
                // sends at most 50 rows and the loop ends once the table is empty or a send fails.
                Intent serviceIntent = new Intent(this, HistorySyncService.class);
                serviceIntent.setAction(HISTORY_SEND_ACTION);
                startService(serviceIntent);
            }

        } catch (IOException e) {
            // Thrown by a blocking request in the send or load step; it is logged only while the
            // device reports a connection.
            loadResult = -1;
            if (NetworkUtils.isNetworkConnected(this)) {
                ExceptionLogger.Logger.e(e);
            }
        } catch (IllegalStateException e) {
            // Covers the key version check and a failed page request; loadResult keeps 0.
            ExceptionLogger.Logger.e(e);
        } catch (FailedToEncryptException e) {
            ExceptionLogger.Logger.e(e);
        }
    }
    
    /**
     * Decrypts the command, parses it as JSON and acts only when it carries version_code 1; blank
     * or null plaintext and other versions are skipped. A row is added to the cache table, with
     * status 0, only when its remote id is in neither the cache nor the main table.
     */
    private final void parseRemoteHistoryModel(HistoryRemote model, VersionedCipherWrapper versionedRemoteCryptor) {
        String decryptedCommand = versionedRemoteCryptor.decrypt(model.getCommand());
        if (decryptedCommand != null && !StringsKt.isBlank(decryptedCommand)) {
            JsonObject jsonObject = JsonParser.parseString(decryptedCommand).getAsJsonObject();
            if (jsonObject.has(API_MODEL_VERSION_CODE)) {
                long remoteId = model.getId();
                int modelVersionCode = jsonObject.get(API_MODEL_VERSION_CODE).getAsInt();
                LastConnectionDbModel historyModel = null;
                if (modelVersionCode == 1) {
                    Json jsonConverter = this.jsonConverter;
                    String jsonString = jsonObject.toString();
                    jsonConverter.getSerializersModule();
                    HistoryApiModel apiModel = (HistoryApiModel)jsonConverter.decodeFromString(HistoryApiModel.Companion.serializer(), jsonString);
                    // Prevents a second copy when the same remote item arrives on another page or
                    // is still held locally.
                    if (this.lastConnectionCacheDBAdapter.getItemByRemoteId(remoteId) == null
                            && this.lastConnectionDbAdapter.getItemByRemoteId(remoteId) == null) {
                        historyModel = new LastConnectionDbModel(apiModel);
                    }
                }

                if (historyModel != null) {
                    historyModel.setIdOnServer(remoteId);
                    historyModel.setDeviceId(model.getDevice().getId());
                    // Server timestamps are ISO strings; the cache stores the display form.
                    historyModel.setCreatedAt(DateTimeUtils.toDisplayFromIso(model.getTimestamp()));
                    historyModel.setStatus(0);
                    this.lastConnectionCacheDBAdapter.add(historyModel);
                }
            }
        }

    }

    /**
     * Logs the failure and bumps the error count with the current time. Example: count 2 becomes
     * 3, so the next automatic send waits 180000 ms.
     */
    private final void saveHistorySendError(KeyValueRepository editor) {
        ExceptionLogger.Logger.e(new HistorySendException(""));
        int lastErrorCount = editor.getInt("last_history_send_errors_count", 0);
        SharedPreferences.Editor localEditor = editor.edit();
        localEditor.putLong("last_history_send_error_time", System.currentTimeMillis());
        localEditor.putInt("last_history_send_errors_count", lastErrorCount + 1);
        localEditor.apply();
    }
    
    /**
     * Fetches one page and feeds each remote item to parseRemoteHistoryModel. A non-success status
     * throws IllegalStateException with the HTTP code; a null body returns false.
     */
    private final boolean startLoadingHistory(int limit, int offset, VersionedCipherWrapper versionedRemoteCryptor, SyncRestInterface syncRestInterface) throws IOException {
        Response<HistoryPageResponse> response = syncRestInterface.getHistoryPaginated(limit, offset).execute();
        boolean hasNextPage = false;
        if (response.isSuccessful()) {
            // A load from offset 0 empties the cache table first, so a fresh load replaces old
            // data and later pages append to it.
            if (offset == 0) {
                this.lastConnectionCacheDBAdapter.remove(null);
            }

            HistoryPageResponse historyPage = response.body();
            if (historyPage != null) {
                Iterator<HistoryRemote> history = historyPage.getObjects().iterator();

                while(history.hasNext()) {
                    HistoryRemote historyRemote = history.next();
                    parseRemoteHistoryModel(historyRemote, versionedRemoteCryptor);
                }

                // A non-null next link in the page model means more pages exist.
                hasNextPage = historyPage.getPageModel().getNext() != null;
            }
        } else {
            throw new IllegalStateException("History page request failed: " + response.code());
        }

        return hasNextPage;
    }
    
    /**
     * loadResult starts at -1, so a retrieve-all request made offline or with sync disabled is
     * reported as -1. A logged-out user or a null intent returns before reporting.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        loadResult = -1;
        if (intent != null && HISTORY_CLEAR_ACTION.equals(intent.getAction())) {
            this.saFactory.getSyncServiceHelper().clearHistory();
            return;
        }
        if (NetworkUtils.isNetworkConnected(this) && this.termiusStorage.isSyncEnabled()) {
            if (!this.termiusStorage.isLoggedIn()) {
                return;
            }

            if (intent == null) {
                return;
            }

            // Missing extras fall back to 100 items from offset 0.
            int limit = intent.getIntExtra(HISTORY_LIMIT, DEFAULT_LIMIT);
            int offset = intent.getIntExtra(HISTORY_OFFSET, DEFAULT_OFFSET);
            this.handleAction(intent.getAction(), limit, offset);
        }
        // Only the retrieve-all action reports its outcome, and it reports even when handleAction
        // was skipped.
        if (intent != null && "action_retrieve_all_history".equals(intent.getAction())) {
            this.saFactory.getSyncServiceHelper().reportHistoryRetrieved(loadResult, intent.getExtras());
        }
    }
    
    /**
     * Builds one bulk request from up to 50 non-deleted local rows plus the remote ids of deleted
     * rows. On success it removes the sent rows and the deleted ones, then clears the error state;
     * on failure it keeps the rows and records an error. IOException from the request and
     * encryption failures go to the caller.
     */
    public final void startHistorySendSync(VersionedCipherWrapper remoteCryptor, SyncRestInterface syncRestInterface) throws IOException, FailedToEncryptException {
        List<LastConnectionDbModel> localHistory = this.lastConnectionDbAdapter.getItemListWhichNotDeleted();
        ArrayList<HistoryLocal> localHistoryList = new ArrayList<>(localHistory.size());
        Iterator<LastConnectionDbModel> historyIterator = localHistory.iterator();

        int count;
        for(count = 0; historyIterator.hasNext(); ++count) {
            LastConnectionDbModel lastConnection = historyIterator.next();
            // The check runs before the item is added, with count starting at 0, so items 0
            // through 49 pass: up to 50 items go in one bulk request. The rest stay in the table
            // and are picked up by the follow-up send pass.
            if (count >= HISTORY_SEND_MAX_COUNT) {
                break;
            }

            // createdAt is normalized to an ISO timestamp for the server.
            String createdAt = DateTimeUtils.normalizeIsoTimestamp(lastConnection.getCreatedAt());
            Object historyModelCompanion = HistoryApiModel.Companion;

            HistoryApiModel historyApiModel = new HistoryApiModel(lastConnection);

            Json jsonConverter = this.jsonConverter;
            jsonConverter.getSerializersModule();
            String historyString = jsonConverter.encodeToString(HistoryApiModel.Companion.serializer(), historyApiModel);
            // Each row is serialized to JSON and the whole string is encrypted, so the server
            // receives only ciphertext per item.
            String encryptionResult = remoteCryptor.encrypt(historyString);

            // The local id goes into the request and is used after success to delete exactly the
            // rows that were sent.
            int localId = (int) lastConnection.getId();

            HistoryLocal historyLocal = new HistoryLocal(localId, createdAt, encryptionResult);
            localHistoryList.add(historyLocal);
        }

        // Deletions ride in the same request, so a pass with no new rows can still run to report
        // deletions.
        List<Long> remoteDeletedHistoryIds = this.lastConnectionDbAdapter.getDeletedRemoteId();
        KeyValueRepository keyValueRepository = this.termiusStorage.getInsensitiveKeyValueRepository();
        // With nothing to add or delete, no request is made and the error state is left as it is.
        if (localHistoryList.isEmpty() && remoteDeletedHistoryIds.isEmpty()) {
            return;
        }

        Object bulkRequestCompanion = HistoryBulkRequest.Companion;
        HistoryBulkRequest historyBulkRequest = new HistoryBulkRequest(localHistoryList, remoteDeletedHistoryIds);
        Response response = syncRestInterface.postMultipleHistoryBulk(historyBulkRequest).execute();
        // Local rows are removed only after the server accepts the batch, so a failed request
        // leaves them for a retry.
        if (response.isSuccessful()) {
            Iterator<Long> deletedIdIterator = remoteDeletedHistoryIds.iterator();

            while(deletedIdIterator.hasNext()) {
                Long remoteId = deletedIdIterator.next();
                this.lastConnectionDbAdapter.removeItemByRemoteId(remoteId);
            }

            Iterator<HistoryLocal> sentHistoryIterator = localHistoryList.iterator();

            while(sentHistoryIterator.hasNext()) {
                HistoryLocal sentHistory = sentHistoryIterator.next();
                // component1 is the local id, the first constructor argument of HistoryLocal.
                int sentLocalId = sentHistory.component1();
                this.lastConnectionDbAdapter.removeItemByLocalId(sentLocalId);
            }

            this.clearHistorySendError(keyValueRepository);
        } else {
            this.saveHistorySendError(keyValueRepository);
        }
    }
    
    /**
     * Holds no state; the public constructor only delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
