/*
 * Runs an account password change as a chain of requests to the sync service helper, with each
 * result arriving through onServiceCallback and routed by its bundle action. start snapshots the
 * current encryption and HMAC salts and keys, registers this object as a listener, and then either
 * regenerates the crypto specs directly (password-protected storage) or first retrieves all
 * history, whose 200 result asks for the same regeneration. Once regeneration succeeds, personal
 * keys are re-encrypted with passwordKey, and startChangePassword2 either authenticates the device
 * password or sends a change request carrying every non-shared record re-encrypted through
 * cryptor. Most end states unregister the listener and call one listener method; several failure
 * paths first write the snapshotted salts and keys back onto the stored API key. stop detaches the
 * flow from both the helper and the listener.
 */
package sync.password;

import android.os.Bundle;
import android.util.Base64;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.FailedToEncryptException;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EntityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.history.VaultDataLoader;
import app.sync.api.TeamKeySynchronizer;
import app.sync.api.TeamKeyValidator;
import app.sync.api.VaultKeysValidationResult;
import app.sync3.VaultKeysRepository;
import app.sync3.VaultRepository;
import app.teamkey.Base64Codec;
import app.teamkey.TeamKeyManager;
import app.teamkey.CipherSettings;
import app.teamkey.CryptoConverter;
import app.teamkey.CryptoWrapper;
import app.teamkey.VersionedCipherWrapper;
import app.teamkey.KeyDerivation.CryptorConfigBuilder;
import cryptosystem.CryptoSystem.CryptoSystemFromKeyPairFactory;
import cryptosystem.MemberCryptoSystem.SyncConfigBuilder;
import kotlinx.coroutines.Dispatchers;
import logging.ExceptionLogger;
import apikey.ApiKeyStore;
import storage.KeyValueStorage;
import vault.PersonalVaultKeyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.SecretKey;

public class ChangePasswordFlow implements SyncCallbackResultReceiver {

    public interface ChangePasswordListener {

        void onSuccess();

        void onUnknownError();

        void onAuthBlocked();

        void onThrottled(int seconds);

        void onOtpInvalid(String message);

        void onServiceError(final String errorMessage);

        void onCancelled();

        void onBadRequest(final String errorMessage);

        void onError();

    }

    /**
     * The new salt and key given to start; they are passed raw to authDevicePassword and
     * Base64-encoded into the change request.
     */
    private byte[] saltBytes;
    private byte[] keyBytes;

    /**
     * Encryption salts read from storage in start before any request is made, so
     * persistApiKeySalts can write the pre-change values back onto the API key.
     */
    private String salt;
    private String hmacSalt;
    /**
     * Token from start; it goes to authDevicePassword and also becomes the first (otp) argument of
     * buildChangePasswordModel.
     */
    private String userToken;
    /**
     * Stays null when only the three-argument start is used, and the API-key branch of
     * startChangePassword2 then returns early. The three-argument start does not clear it, so a
     * value from an earlier five-argument call on the same instance remains.
     */
    private byte[] passwordKey;
    private String otpToken;

    /**
     * Keys captured by loadKeys during start; persistApiKeySalts puts them back into storage with
     * withCipherKey and withSecret.
     */
    private SecretKey encryptionKey;
    private SecretKey hmacKey;

    private ChangePasswordListener listener;

    /**
     * Built in startChangePassword2 before buildChangePasswordModel runs; while it is null, both
     * record-collecting loops skip every record.
     */
    private CryptoConverter cryptor = null;

    /**
     * The listener may be null, and every reporting path checks for that before calling it.
     */
    public ChangePasswordFlow(ChangePasswordListener changePasswordListener) {
        listener = changePasswordListener;
    }

    /**
     * Called at the start of start, before any request goes out, so no result from that request
     * can arrive before this object is listening.
     */
    private void registerListener() {
        DependencyContainer.getInstance().getSyncServiceHelper().addListener(this);
    }

    private void unregisterListener() {
        DependencyContainer.getInstance().getSyncServiceHelper().removeListener(this);
    }

    private void loadKeys() {
        encryptionKey = TermiusStorage.getInstance().getEncryptionKey();
        hmacKey = TermiusStorage.getInstance().getHmacKey();
    }

    /**
     * Passes an empty message, so a 400 that arrives here reaches onBadRequest with no server
     * text.
     */
    private void finishWithError(int errorCode) {
        final String defaultErrorMessage = "";
        handleErrorCode(errorCode, defaultErrorMessage);
    }

    /**
     * Unregisters even when there is no listener to notify. For example, a 0 reports onError, a -1
     * reports onCancelled, and a 503 falls to the default and reports onUnknownError.
     */
    private void handleErrorCode(int errorCode, String localizedMessage) {
        unregisterListener();
        if (listener == null) {
            return;
        }

        switch (errorCode) {
            case 0:
                listener.onError();
                break;
            case 400:
                listener.onBadRequest(localizedMessage);
                break;
            case -1:
                listener.onCancelled();
                break;
            default:
                listener.onUnknownError();
        }
    }

    /**
     * Restores the keys captured at start and writes the old salts onto the stored API key before
     * persisting it. It dereferences the API key, so a key must already be stored.
     */
    private void persistApiKeySalts() {
        TermiusStorage.getInstance().withCipherKey(encryptionKey);
        TermiusStorage.getInstance().withSecret(hmacKey);

        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        apiKey.setSalt(salt);
        apiKey.setHmacSalt(hmacSalt);

        ApiKeyStore.INSTANCE.store(storage, apiKey);
    }

    /**
     * A result with no action, or with an action not listed here, is ignored. This lets results
     * from other requests on the shared helper pass through untouched.
     */
    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        String action = resultData.getString("bundle_action");
        if (action == null) return;

        switch (action) {
            case "action_change_password":
                handleChangePasswordResult(resultCode, resultData);
                break;
            case "action_regenerate_crypto_specs":
                handleRegenerateSpecsResult(resultCode);
                break;
            case "action_retrieve_all_history":
                handleRetrieveHistoryResult(resultCode);
                break;
            case "action_change_password_v4.1":
                handleChangePasswordV41Result(resultCode, resultData);
                break;
        }
    }

    /**
     * On 201 the user profile is refreshed and the listener is unregistered before onSuccess; any
     * other code goes to the shared failure handler.
     */
    private void handleChangePasswordV41Result(int resultCode, Bundle resultData) {
        if (resultCode == 201) {
            DependencyContainer.getInstance().getSyncServiceHelper().getUserProfile();
            unregisterListener();

            if (listener != null) {
                listener.onSuccess();
            }

        } else {
            handleChangePasswordFailure(resultCode, resultData);
        }
    }

    /**
     * Unlike handleChangePasswordResult, a 429 here reports onAuthBlocked rather than onThrottled.
     * Any code other than 429 or 487 goes to handleErrorCode with the server's message, so a 400
     * reaches onBadRequest with that text.
     */
    private void handleChangePasswordFailure(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 429:
                unregisterListener();
                // Like the other branches, the 429 and 487 branches check the listener for null.
                if (listener != null) {
                    listener.onAuthBlocked();
                }
                break;
            case 487:
                // getString with a default returns the localized OTP error when the bundle has no
                // message under this key.
                String errorMessage = resultData.getString(
                        "otp_token_error_message",
                        TermiusApplication.getAppContext().getString(R.string.otp_invalid_error)
                );

                // The listener is dropped before the old salts are restored, so a failure in
                // persistApiKeySalts still leaves the flow detached.
                unregisterListener();

                persistApiKeySalts();

                if (listener != null) {
                    listener.onOtpInvalid(errorMessage);
                }
                break;
            default:
                handleErrorCode(resultCode, resultData.getString("change_password_error_message", ""));
        }
    }

    /**
     * A body that fails to decode throws out of this method; handleServiceError catches the
     * exception, restores the salts and reports the code through finishWithError. A blocked
     * account is reported without restoring the salts.
     */
    private void handleLoginError(int responseCode, final String errorBody) {
        UserLoginErrorModel authErrorModel = ServiceLocator.INSTANCE.getJsonConfig()
                .decodeFromString(UserLoginErrorModel.Companion.getSerializer(), errorBody);

        if (authErrorModel != null && authErrorModel.isAuthBlocked()) {
            unregisterListener();
            if (listener != null) {
                listener.onAuthBlocked();
            }
        } else {
            persistApiKeySalts();

            finishWithError(responseCode);
        }
    }

    /**
     * The listener is unregistered and the salts restored before parsing. A parse failure is only
     * logged, so the localized OTP message is used; otherwise the first listed error replaces it.
     */
    private void handleAuthyError(final String responseBody) {
        unregisterListener();

        persistApiKeySalts();

        AuthyTokenErrorModel error = null;
        try {
            error = ServiceLocator.INSTANCE.getJsonConfig().decodeFromString(
                    AuthyTokenErrorModel.Companion.getSerializer(), responseBody);
        } catch (IllegalArgumentException e) {
            ExceptionLogger.Logger.e(e);
        }

        String errorMessage = TermiusApplication.getAppContext()
                .getString(R.string.otp_invalid_error);
        if (error != null) {
            List<String> errors = error.getAuthyErrors();
            if (errors != null && !errors.isEmpty()) {
                errorMessage = errors.get(0);
            }
        }

        if (listener != null) {
            listener.onOtpInvalid(errorMessage);
        }
    }

    /**
     * Only a 487 with a stored API key goes to the OTP handler; every other code, including 487
     * without an API key, is treated as a login error. Any exception from either handler is
     * logged, the salts are restored, and the code is reported through finishWithError.
     */
    private void handleServiceError(int errorCode, String responseBody) {
        try {
            ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
            if (errorCode == 487 && apiKey != null) {
                handleAuthyError(responseBody);
            } else {
                handleLoginError(errorCode, responseBody);
            }
        } catch (Exception e) {
            ExceptionLogger.Logger.e(e);
            persistApiKeySalts();
            finishWithError(errorCode);
        }
    }

    /**
     * 201 and -1 both refresh the profile and end the flow, reporting onSuccess or onCancelled
     * respectively.
     */
    private void handleChangePasswordResult(int resultCode, Bundle resultData) {
        if (resultCode == 201 || resultCode == -1) {
            // Unsent, the change leaves the server with the old password: the old keys are put back.
            if (resultCode == -1) {
                persistApiKeySalts();
            }
            DependencyContainer.getInstance().getSyncServiceHelper().getUserProfile();
            unregisterListener();
            if (listener != null) {
                if (resultCode == 201) {
                    listener.onSuccess();
                } else {
                    listener.onCancelled();
                }
            }
        } else {
            if (resultCode == 429) {
                unregisterListener();
                if (listener != null) {
                    // getInt returns 0 when the bundle holds no throttling value.
                    int timeOut = resultData.getInt("throttling_seconds");
                    listener.onThrottled(timeOut);
                }
            } else {
                handleServiceError(resultCode, resultData.getString("bundle_error_body"));
            }
        }
    }

    /**
     * On the path without password protection, this is the first step. Its 200 result requests
     * regeneration, which returns through action_regenerate_crypto_specs.
     */
    private void handleRetrieveHistoryResult(int resultCode) {
        if (resultCode == 200) {
            DependencyContainer.getInstance().getSyncServiceHelper().regenerateCryptoSpec();
        } else {
            finishWithError(resultCode);
        }
    }

    /**
     * Regeneration counts as successful only with a 200 and a stored API key. For example, a 200
     * with no API key goes to finishWithError(200) and ends in onUnknownError. Re-encryption
     * errors are reported through onServiceError.
     */
    private void handleRegenerateSpecsResult(int resultCode) {
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        if (resultCode == 200 && apiKey != null) {
            TeamKeyManager manager = new TeamKeyManager();
            manager.reEncryptPersonalKeys(
                    apiKey,
                    passwordKey,
                    () -> startChangePassword2(manager, apiKey),
                    this::handleCallbackError);
        } else {
            finishWithError(resultCode);
        }
    }

    /**
     * Called only after re-encryption of the personal keys has succeeded, and it reads the
     * re-encrypted personal key from the manager's key storage.
     */
    private void startChangePassword2(TeamKeyManager manager, ApiKey apiKey) {
        byte[] personalKey = manager.getKeyStorage().getPersonalKeyBytes();
        if (personalKey == null) {
            // An empty array stands in for a missing personal key, so the Base64 encoding below
            // never gets null.
            personalKey = new byte[0];
        }

        // Password-protected storage authenticates the device password with the raw new key and
        // salt, plus the current encryption salts. It does not build a cryptor or a record list.
        if (TermiusStorage.getInstance().isPasswordProtected()) {
            DependencyContainer.getInstance().getSyncServiceHelper().authDevicePassword(
                    keyBytes,
                    saltBytes,
                    manager.getKeyStorage().getDeviceSalt(),
                    TeamKeyManager.Base64Codec.encodeBase64(personalKey),
                    TermiusStorage.getInstance().getEncryptionSalt(),
                    TermiusStorage.getInstance().getEncryptionHmacSalt(),
                    userToken
            );
        } else {
            // Without the new password's key and salt this returns without reporting to the
            // listener, and the listener stays registered.
            if (passwordKey == null || saltBytes == null) {
                // This return also leaves the fields set by start in place.
                return;
            }
            // change password with api key:

            try {
                // sync team key
                TeamKeySynchronizer teamKeySynchronizer =
                        new TeamKeySynchronizer(
                                Dispatchers.getIO(),
                                TermiusStorage.getInstance().getInsensitiveKeyValueRepository(),
                                TermiusStorage.getInstance().getSyncInProgressLiveData(),
                                TermiusStorage.getInstance(),
                                new TeamKeyValidator(),
                                new VaultDataLoader(
                                        new VaultRepository(ServiceLocator.INSTANCE.getPrimarySyncClientFactory(), ServiceLocator.INSTANCE.getNetworkDispatcher()),
                                        new VaultKeysRepository(ServiceLocator.INSTANCE.getPrimarySyncClientFactory(), ServiceLocator.INSTANCE.getNetworkDispatcher())
                                ),
                                new CryptoSystemFromKeyPairFactory(),
                                new SyncConfigBuilder()
                        );

                // The result's personal key data is the source of the cryptor's key pair and
                // encryption key.
                VaultKeysValidationResult result = teamKeySynchronizer.syncTeamKeyBlocking(
                        ServiceLocator.INSTANCE.getPrimarySyncClientFactory().createCustomApiKeyApiClient(apiKey));
                // On relogin or missing key data the flow ends and reports an error.
                if (result.getRequireRelogin() || result.getPersonalKeyData() == null) {
                    unregisterListener();
                    if (listener != null) {
                        listener.onError();
                    }
                    return;
                }

                // create cryptors
                PersonalVaultKeyData personalKeyData = result.getPersonalKeyData();
                // Built from copies of the public, private and encryption keys in the synced
                // personal key data.
                CryptoWrapper cryptoWrapper = new CryptoWrapper(
                        personalKeyData.getPublicKeyCopy(),
                        personalKeyData.getPrivateKeyCopy(),
                        personalKeyData.getEncryptionKeyCopy(),
                        null, new SyncConfigBuilder());

                // Uses whatever keys and salts storage holds at this point, which come after the
                // re-encryption step has run.
                CipherSettings cipherSettings = new CipherSettings(
                        TermiusStorage.getInstance().getEncryptionKey(),
                        TermiusStorage.getInstance().getHmacKey(),
                        TermiusStorage.getInstance().getCryptoSalt(),
                        TermiusStorage.getInstance().getHmacSalt(),
                        new CryptorConfigBuilder());

                VersionedCipherWrapper versionedCipherWrapper = new VersionedCipherWrapper(
                        false,
                        cryptoWrapper,
                        cipherSettings);
                // Assigning the field here is what lets the add* methods inside
                // buildChangePasswordModel encrypt and keep records.
                cryptor = new CryptoConverter(versionedCipherWrapper,
                        TermiusStorage.getInstance().isPasswordProtected(),
                        "Owner");

                // A key version other than 0 means the personal cryptor did not start; the flow
                // then ends with an error, as a failed encryption does.
                if (versionedCipherWrapper.getKeyVersion() != 0) {
                    // Thrown inside the try, so it lands in the catch below, is logged, and ends
                    // the flow with onError.
                    throw new IllegalStateException("Personal cryptor initialization failed");
                }

                // make request
                ChangePasswordModel changePasswordModel = buildChangePasswordModel(userToken, manager.getKeyStorage().getDeviceSalt(), TeamKeyManager.Base64Codec.encodeBase64(personalKey));


                // finish runs only after buildChangePasswordModel has converted every record.
                if (cryptor != null) {
                    cryptor.finish();
                }

                DependencyContainer.getInstance().getSyncServiceHelper()
                        .startChangePassword(changePasswordModel);

            } catch (FailedToEncryptException | IllegalStateException e) {
                ExceptionLogger.Logger.e(e);
                unregisterListener();
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }

    /**
     * Unregisters first so no callback arrives after the listener is cleared. Any reporting path
     * that runs later finds a null listener and reports nothing.
     */
    public void stop() {
        unregisterListener();
        listener = null;
    }

    /**
     * The salts and keys are read from storage before the first request. Every later restore
     * therefore brings back the values from before the change.
     */
    public void start(byte[] salt, byte[] key, String userToken) {
        registerListener();

        saltBytes = salt;
        keyBytes = key;
        this.userToken = userToken;

        TermiusStorage storage = TermiusStorage.getInstance();
        this.salt = storage.getEncryptionSalt();
        this.hmacSalt = storage.getEncryptionHmacSalt();

        loadKeys();

        if (TermiusStorage.getInstance().isPasswordProtected()) {
            DependencyContainer.getInstance().getSyncServiceHelper().regenerateCryptoSpec();
        } else {
            DependencyContainer.getInstance().getSyncServiceHelper().retrieveAllHistory();
        }
    }

    /**
     * The change as the account screen asks for it: the new SRP salt and verifier, the security token that
     * proves the current password, the new password's key (Base64 of the password, as sign-in takes it) from
     * which the account's keys are derived anew, and the two-factor code, null when none was entered.
     */
    public void start(byte[] salt, byte[] key, String securityToken, byte[] passwordKey, String otpToken) {
        // Both fields are set before delegating, because the three-argument start sends the first
        // request immediately.
        this.passwordKey = passwordKey;
        this.otpToken = otpToken;
        start(salt, key, securityToken);
    }

    /**
     * Used as the error callback of reEncryptPersonalKeys; it passes the message through to
     * onServiceError.
     */
    private void handleCallbackError(final String errorMessage) {
        unregisterListener();

        if (listener != null) {
            listener.onServiceError(errorMessage);
        }
    }

    /**
     * Records are added in a fixed order: SSH keys, certificates, identities, hosts, rules,
     * groups, tags, snippets, known hosts, proxies and packages. The old salts are read from
     * storage at this point rather than from the snapshot fields. The otp argument fills the
     * model's otp slot, and otpToken is passed separately as the last argument.
     */
    private ChangePasswordModel buildChangePasswordModel(final String otp, final String deviceSalt, final String encodedPersonalKey) {
        final String encodedSaltBytes = Base64Codec.encode(saltBytes);
        final String encodedKeyBytes = Base64Codec.encode(keyBytes);

        EncryptedPersonalKeySetRequest encryptedPersonalKeySetRequest =
                new EncryptedPersonalKeySetRequest(deviceSalt, encodedPersonalKey);

        final ArrayList<EntityChangePasswordModel> converted =
                new ArrayList<>();

        addSshKeys(converted);
        addSshCertificates(converted);
        addIdentities(converted);
        addHosts(converted);
        addRules(converted);
        addGroups(converted);
        addTags(converted);
        addSnippets(converted);
        addKnownHosts(converted);
        addProxies(converted);
        addPackages(converted);

        TermiusStorage storage = TermiusStorage.getInstance();
        final String oldSalt = storage.getEncryptionSalt();
        final String oldHmacSalt = storage.getEncryptionHmacSalt();

        return new ChangePasswordModel(encodedSaltBytes,
                encodedKeyBytes,
                oldSalt, oldHmacSalt,
                converted,
                otp, encryptedPersonalKeySetRequest, otpToken);
    }

    /**
     * Records that are not SyncableModel instances count as not shared here.
     */
    private boolean isSharedModel(Object model) {
        return model instanceof SyncableModel && ((SyncableModel) model).isShared();
    }

    private void addSshKeys(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.SshKeyConverter converter = new ChangePasswordConverters.SshKeyConverter();
        final DbAdapterAbstract adapter = DependencyContainer.getInstance().getSshKeyDBAdapter();
        addConvertedSshKeys(converter, adapter, dest);
    }

    /**
     * The selection string formats to "biometric_alias is null", so only SSH keys without a
     * biometric alias are sent. Each converted item is encrypted in place by cryptor.convert
     * before it is added.
     */
    private void addConvertedSshKeys(ChangePasswordConverters.ConverterToApi converter, DbAdapterAbstract adapter, Collection<EntityChangePasswordModel> dest) {
        List<?> keys = adapter.getItemList(String.format("%s is null", "biometric_alias"));
        for (Object modelObj : keys) {
            if (isSharedModel(modelObj)) {
                continue;
            }
            EntityChangePasswordModel item = (EntityChangePasswordModel) converter.toApiModel((SyncableModel) modelObj);
            if (item != null && cryptor != null) {
                cryptor.convert(item, item.getClass());
                dest.add(item);
            }
        }
    }

    /**
     * A null selection loads every row of the adapter. Shared records, and records the converter
     * maps to null, are left out.
     */
    private void addConvertedItems(ChangePasswordConverters.ConverterToApi converter, DbAdapterAbstract adapter, Collection<EntityChangePasswordModel> dest) {
        List<?> items = adapter.getItemList(null);
        for (Object modelObj : items) {
            if (isSharedModel(modelObj)) {
                continue;
            }
            EntityChangePasswordModel item = (EntityChangePasswordModel) converter.toApiModel((SyncableModel) modelObj);
            if (item != null && cryptor != null) {
                cryptor.convert(item, item.getClass());
                dest.add(item);
            }
        }
    }

    private void addIdentities(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.IdentityConverter converter = new ChangePasswordConverters.IdentityConverter();
        final DbAdapterAbstract adapter = DependencyContainer.getInstance().getIdentityDBAdapter();
        addConvertedItems(converter, adapter, dest);
    }

    private void addHosts(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.HostConverter converter = new ChangePasswordConverters.HostConverter();
        final DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        addConvertedItems(converter, hostsDbAdapter, dest);
    }

    private void addRules(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.RuleConverter converter = new ChangePasswordConverters.RuleConverter();
        final DbAdapterAbstract adapter = DependencyContainer.getInstance().getPfRulesDbAdapter();
        addConvertedItems(converter, adapter, dest);
    }

    private void addGroups(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.GroupConverter converter = new ChangePasswordConverters.GroupConverter();
        final DbAdapterAbstract adapter = DependencyContainer.getInstance().getGroupDbAdapter();
        addConvertedItems(converter, adapter, dest);
    }

    private void addSnippets(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.SnippetConverter converter = new ChangePasswordConverters.SnippetConverter();
        final DbAdapterAbstract adapter = DependencyContainer.getInstance().getSnippetDBAdapter();
        addConvertedItems(converter, adapter, dest);
    }

    private void addTags(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.TagConverter converter = new ChangePasswordConverters.TagConverter();
        final DbAdapterAbstract tagDbAdapter = DependencyContainer.getInstance().getTagDbAdapter();
        addConvertedItems(converter, tagDbAdapter, dest);
    }

    private void addKnownHosts(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.KnownHostConverter converter = new ChangePasswordConverters.KnownHostConverter();
        final DbAdapterAbstract knownHostsDbAdapter = DependencyContainer.getInstance().getKnownHostsDbAdapter();
        addConvertedItems(converter, knownHostsDbAdapter, dest);
    }

    private void addProxies(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.ProxyConverter converter = new ChangePasswordConverters.ProxyConverter();
        final DbAdapterAbstract proxyDbAdapter = DependencyContainer.getInstance().getProxyDbAdapter();
        addConvertedItems(converter, proxyDbAdapter, dest);
    }

    private void addPackages(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.PackageConverter converter = new ChangePasswordConverters.PackageConverter();
        final DbAdapterAbstract packageDbAdapter = DependencyContainer.getInstance().getSnippetPackageDbAdapter();
        addConvertedItems(converter, packageDbAdapter, dest);
    }

    /**
     * Certificates take the generic path, so unlike SSH keys they have no biometric-alias filter.
     */
    private void addSshCertificates(Collection<EntityChangePasswordModel> dest) {
        final ChangePasswordConverters.SshCertificateConverter converter = new ChangePasswordConverters.SshCertificateConverter();
        final DbAdapterAbstract proxyDbAdapter = DependencyContainer.getInstance().getSshCertificateDBAdapter();
        addConvertedItems(converter, proxyDbAdapter, dest);
    }

}
