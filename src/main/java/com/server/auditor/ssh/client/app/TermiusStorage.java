package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import app.di.KeyValueRepository;
import app.di.PreferencesKeyValueRepository;
import app.di.SecureStorageEditor;
import app.util.ThemeUtils;
import applock.AppLockKeyStoreMigrator;
import applock.BiometricPermissionsRepository;
import applock.BiometricUnlockAvailability;
import applock.BiometricUnlockPreferenceRepository;
import applock.PinLockManager;
import kotlinx.serialization.json.Json;
import logging.ExceptionLogger;
import storage.KeyValueStorage;

/**
 * The app's settings and account state: the default preferences that the settings screens write, an
 * insensitive key-value repository, and the protected key-value storage that holds the account's API key.
 */
public final class TermiusStorage implements SecureStorageEditor {

    private static final String API_KEY = "api_key";
    private static final String THEME_TYPE = "theme_type";
    private static final String PRO_MODE = "pro_mode";
    private static final String SECURITY_ENABLED = "security_enabled";
    private static final String AUTHORIZATION_REQUIRED = "authorization_required";
    private static final String INTENT_RESET_REQUIRED = "intent_reset_required";
    private static final String AVATAR_INDEX = "avatar_index";
    private static final String TEAM_NAME = "team_name";

    private static TermiusStorage instance;
    private static boolean themeChanged;

    private final Context context;
    private final SharedPreferences preferences;
    private final KeyValueRepository insensitiveKeyValueRepository;
    private KeyValueStorage keyValueStorage;

    private final MutableLiveData<Boolean> loginLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> proModeLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> syncStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncInProgressLiveData = new MutableLiveData<>(false);

    private boolean networkChecked;
    private boolean expiredTokenHandled;
    private BiometricPrompt.CryptoObject biometricCryptoObject;

    private TermiusStorage(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        insensitiveKeyValueRepository = new PreferencesKeyValueRepository(
                context.getSharedPreferences("insensitive_storage", Context.MODE_PRIVATE));
        loginLiveData.setValue(isLoggedIn());
        proModeLiveData.setValue(isProUser());
    }

    /**
     * The storage of the running application.
     */
    public static synchronized TermiusStorage getInstance() {
        Context context = TermiusApplication.getAppContext();
        if (instance == null || instance.context != context) {
            instance = new TermiusStorage(context);
        }
        return instance;
    }

    public static boolean isThemeChanged() {
        return themeChanged;
    }

    public static void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public KeyValueRepository getInsensitiveKeyValueRepository() {
        return insensitiveKeyValueRepository;
    }

    /**
     * The protected storage, opened on first use: backed by the Android key store where the device has one,
     * by plain storage otherwise.
     */
    public synchronized KeyValueStorage getKeyValueStorage() {
        if (keyValueStorage == null) {
            KeyValueRepository repository = new PreferencesKeyValueRepository(
                    context.getSharedPreferences("secure_storage", Context.MODE_PRIVATE));
            keyValueStorage = new AppLockKeyStoreMigrator().migrateKeyStore(loadKeyStore(), repository,
                    Build.VERSION.SDK_INT);
        }
        return keyValueStorage;
    }

    private static KeyStore loadKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            ExceptionLogger.e(e);
            return null;
        }
    }

    public ApiKey getApiKey() {
        byte[] stored = getKeyValueStorage().get(API_KEY, new byte[0]);
        if (stored.length == 0) {
            return null;
        }
        return Json.Default.decodeFromString(ApiKey.Companion.serializer(),
                new String(stored, StandardCharsets.UTF_8));
    }

    public boolean isLoggedIn() {
        return getApiKey() != null;
    }

    /**
     * Sync runs for a signed-in account only.
     */
    public boolean isSyncEnabled() {
        return isLoggedIn();
    }

    /**
     * Whether connection lists offer cloud storage buckets; on unless turned off in the settings.
     */
    public boolean isCloudEnabled() {
        return getPreferences().getBoolean("cloud_enabled", true);
    }

    /**
     * Set by the subscription state of the signed-in account; never granted locally.
     */
    public boolean isProUser() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean(PRO_MODE, false);
    }

    /**
     * The account's plan has run out: the stored user type is one of the expired ones.
     */
    public boolean isExpired() {
        String userType = insensitiveKeyValueRepository.getString("key_account_user_type", "");
        return userType != null && userType.endsWith("expired");
    }

    public MutableLiveData<Boolean> getLoginLiveData() {
        return loginLiveData;
    }

    public MutableLiveData<Boolean> getProModeLiveData() {
        return proModeLiveData;
    }

    public MutableLiveData<String> getSyncStatusLiveData() {
        return syncStatusLiveData;
    }

    public MutableLiveData<Boolean> getSyncInProgressLiveData() {
        return syncInProgressLiveData;
    }

    /**
     * Theme modes: 0 is light, 1 is dark. From Android 10 on, where the drawer hides its Theme item, the device's
     * night mode sets it.
     */
    public int getThemeType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ThemeUtils.isDarkTheme(context) ? 1 : 0;
        }
        return preferences.getInt(THEME_TYPE, 0);
    }

    public void setThemeType(int themeType) {
        preferences.edit().putInt(THEME_TYPE, themeType).apply();
    }

    /**
     * Whether a PIN or a pattern locks the app, as the lock settings stored it.
     */
    public boolean isPinEnabled() {
        return new PinLockManager().isPinScreenRequired(getKeyValueStorage());
    }

    /**
     * A lock is stored only once it has been entered twice, so a stored lock is a confirmed one.
     */
    public boolean isPinConfirmed() {
        return isPinEnabled();
    }

    /**
     * Biometric unlock is on, allowed by the app's permissions and usable on the device.
     */
    public boolean isBiometricEnabled() {
        return new BiometricUnlockAvailability(new BiometricPermissionsRepository(Build.VERSION.SDK_INT),
                new BiometricUnlockPreferenceRepository(getKeyValueStorage()), BiometricManager.from(context))
                .isBiometricUnlockAvailable();
    }

    public boolean isSecurityEnabled() {
        return preferences.getBoolean(SECURITY_ENABLED, false);
    }

    public void setNetworkChecked(boolean checked) {
        networkChecked = checked;
    }

    public boolean isAuthorizationRequired() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean(AUTHORIZATION_REQUIRED, false);
    }

    public boolean isExpiredTokenHandled() {
        return expiredTokenHandled;
    }

    public void markExpiredTokenHandled() {
        expiredTokenHandled = true;
    }

    /**
     * The crypto object a biometric prompt of the connection flow unlocks: set by the key that asks
     * to sign, cleared once the prompt ends. Held in memory only.
     */
    public BiometricPrompt.CryptoObject getBiometricCryptoObject() {
        return biometricCryptoObject;
    }

    public void setBiometricCryptoObject(BiometricPrompt.CryptoObject cryptoObject) {
        biometricCryptoObject = cryptoObject;
    }

    /**
     * The account's avatar, as the last sync stored it; 0 when the account has none.
     */
    public int getAvatarIndex() {
        return insensitiveKeyValueRepository.getInt(AVATAR_INDEX, 0);
    }

    /**
     * The UTF-8 name of the account's team, as the last sync stored it; empty when there is none.
     */
    public byte[] getTeamNameBytes() {
        return getKeyValueStorage().get(TEAM_NAME, new byte[0]);
    }

    /**
     * The name this device shows in the account's device list.
     */
    public String getDeviceNameForAccountManagement() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Whether the signed-in account may sign in with single sign-on.
     */
    public void setHasSso(boolean hasSso) {
        insensitiveKeyValueRepository.edit().putBoolean("has_sso", hasSso).apply();
    }

    /**
     * Whether the session was signed in with enterprise single sign-on.
     */
    public void setSsoEnabled(boolean ssoEnabled) {
        insensitiveKeyValueRepository.edit().putBoolean("sso_enabled", ssoEnabled).apply();
    }

    /**
     * Whether a password of the account is kept on this device (the encrypted multi-key password).
     */
    public boolean hasLocalPassword() {
        byte[] stored = getKeyValueStorage().get("multi_key_password", null);
        return stored != null && stored.length > 0;
    }

    /**
     * Whether the signed-in session finished setting up (set when a sign-in completes).
     */
    public boolean isSessionReady() {
        return insensitiveKeyValueRepository.getBoolean("session_ready", false);
    }

    public void setSessionReady(boolean ready) {
        insensitiveKeyValueRepository.edit().putBoolean("session_ready", ready).apply();
    }

    /**
     * Whether a sign-in has started and not finished.
     */
    public boolean getLoginInProgress() {
        return insensitiveKeyValueRepository.getBoolean("login_in_progress", false);
    }

    public void setLoginInProgress(boolean inProgress) {
        insensitiveKeyValueRepository.edit().putBoolean("login_in_progress", inProgress).apply();
    }

    /**
     * The key a sign-in in progress keeps until the session is ready; null when none.
     */
    public byte[] getUserKey() {
        byte[] stored = getKeyValueStorage().get("user_key", null);
        return stored == null || stored.length == 0 ? null : stored;
    }

    public void setUserKey(byte[] userKey) {
        getKeyValueStorage().put("user_key", userKey == null ? new byte[0] : userKey);
    }

    /**
     * Whether a full sync must run after the next sign-in.
     */
    public boolean isSyncRequired() {
        return insensitiveKeyValueRepository.getBoolean("sync_required", false);
    }

    public void setSyncRequired(boolean required) {
        insensitiveKeyValueRepository.edit().putBoolean("sync_required", required).apply();
    }

    /**
     * Whether the account was active at its last sync; null until a sync tells.
     */
    public Boolean getActive() {
        return insensitiveKeyValueRepository.contains("account_active")
                ? insensitiveKeyValueRepository.getBoolean("account_active", false) : null;
    }

    public void setActive(Boolean active) {
        if (active == null) {
            insensitiveKeyValueRepository.edit().remove("account_active").apply();
        } else {
            insensitiveKeyValueRepository.edit().putBoolean("account_active", active).apply();
        }
    }

    /**
     * Whether the account's data is shared with its team; a fresh session starts unshared.
     */
    public void setSharedDataEnabled(boolean enabled) {
        insensitiveKeyValueRepository.edit().putBoolean("shared_data_enabled", enabled).apply();
    }

    /**
     * Signs the account out on this device: forgets its API key and account state.
     */
    public void clearAccount() {
        getKeyValueStorage().put(API_KEY, new byte[0]);
        getKeyValueStorage().put(TEAM_NAME, new byte[0]);
        insensitiveKeyValueRepository.edit().remove(PRO_MODE).remove(AUTHORIZATION_REQUIRED).remove(AVATAR_INDEX)
                .apply();
        expiredTokenHandled = false;
        loginLiveData.postValue(false);
        proModeLiveData.postValue(false);
    }

    public boolean isIntentResetRequired() {
        return insensitiveKeyValueRepository.getBoolean(INTENT_RESET_REQUIRED, false);
    }

    public void clearIntentResetRequired() {
        insensitiveKeyValueRepository.edit().remove(INTENT_RESET_REQUIRED).apply();
    }

    /**
     * The number of connection history entries, kept for the account state.
     */
    public void setHistoryCount(int count) {
        insensitiveKeyValueRepository.edit().putInt("history_count", count).apply();
    }

    /**
     * Whether the connection history is read from the cache of the synced history: while sync is on,
     * History shows the pages that the history sync loads.
     */
    public boolean useLastConnectionCache() {
        return isSyncEnabled();
    }

    /**
     * Whether a key shared through a team vault may be unlocked with its passphrase on this device;
     * set by the signed-in account's team.
     */
    public boolean isSharedKeyUnlockAllowed() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("shared_key_unlock_allowed", false);
    }

    /**
     * Whether the account's team keeps items out of the personal vault, so the vault filter offers
     * no personal vault.
     */
    public boolean isVaultSelectionRestricted() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("vault_selection_restricted", false);
    }

    /**
     * The password that opens the account's multi-keys; null when none is stored.
     */
    public byte[] getMultiKeyPassword() {
        return getKeyValueStorage().get("multi_key_password", null);
    }

    /**
     * The plan of the signed-in account as the account sync stored it ("Business" ...); empty without one.
     */
    public String getSubscriptionType() {
        return insensitiveKeyValueRepository.getString("subscription_type", "");
    }

    /**
     * The signed-in account's email; null without one.
     */
    public byte[] getEmailBytes() {
        return getKeyValueStorage().get("email", null);
    }

    /**
     * Whether the signed-in account belongs to a team whose data it syncs.
     */
    public boolean isSyncedTeam() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("key_account_has_team", false);
    }

    /**
     * Whether the signed-in account owns its team.
     */
    public boolean isOwner() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("key_is_team_owner", false);
    }

    /**
     * Whether the signed-in account may change what its team shares, such as the name of a
     * multi-key: its owner may.
     */
    public boolean isEditAllowed() {
        return isOwner();
    }

    /**
     * Whether the signed-in account's data is encrypted with the vault keys of the current
     * encryption schema ("v5"), as the account sync stored it.
     */
    public boolean isEncryptionEnabled() {
        return isLoggedIn() && "v5".equals(insensitiveKeyValueRepository.getString("feature_toggle_encryption_schema", "v3"));
    }

    /**
     * Whether the signed-in account syncs its keys and passwords encrypted with its personal key.
     */
    public boolean isPersonalEncryption() {
        return isLoggedIn() && preferences.getBoolean("use_sync_keys_and_passwords", true);
    }

    /**
     * Whether snippets shared through a team vault may run; set by the signed-in account's team.
     */
    public boolean canRunSharedSnippets() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("can_run_shared_snippets", false);
    }

    /**
     * Whether hosts shared through a team vault may be changed; set by the signed-in account's team.
     */
    public boolean canEditSharedHosts() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("can_edit_shared_hosts", false);
    }

    /**
     * Whether the signed-in account's team makes startup snippets wait for the user to give their
     * variables before a connection runs them.
     */
    public boolean hasStartupSnippetRestriction() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("startup_snippet_restriction", false);
    }

    /**
     * Counts one more connection opened on this device.
     */
    public void increaseConnectionsCounter() {
        preferences.edit().putInt("connections_counter", preferences.getInt("connections_counter", 0) + 1).apply();
    }

    /**
     * The plan type the server gives the account ("Free", "Premium" ...), as subscription_type.
     */
    public void setPlanType(String planType) {
        insensitiveKeyValueRepository.edit().putString("subscription_type", planType).apply();
    }

    public void setEmailConfirmed(boolean confirmed) {
        insensitiveKeyValueRepository.edit().putBoolean("email_confirmed", confirmed).apply();
    }

    /** The account's user id, where AppApiKeyRepository reads it. */
    public void setUserId(int userId) {
        getKeyValueStorage().put("user_id", String.valueOf(userId).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The account's "personal" or "team" subscription as the account fetch gives it: its period and whether it
     * is active; nulls remove them.
     */
    public void setSubscription(String kind, String start, String end, Boolean active) {
        SharedPreferences.Editor editor = insensitiveKeyValueRepository.edit()
                .putString(kind + "_subscription_start", start).putString(kind + "_subscription_end", end);
        (active == null ? editor.remove(kind + "_subscription_active")
                : editor.putBoolean(kind + "_subscription_active", active)).apply();
    }

    public void setProMode(boolean proMode) {
        insensitiveKeyValueRepository.edit().putBoolean(PRO_MODE, proMode).apply();
        proModeLiveData.postValue(proMode);
    }

    /** The team's name (UTF-8); null removes it. */
    public TermiusStorage withTeamName(byte[] teamName) {
        putOrRemove(TEAM_NAME, teamName);
        return this;
    }

    /** The team owner's login (UTF-8); null removes it. */
    public TermiusStorage withMasterKey(byte[] teamOwner) {
        putOrRemove("team_owner", teamOwner);
        return this;
    }

    /** The team's public key; null removes it. */
    public TermiusStorage withPublicKey(byte[] teamPublicKey) {
        putOrRemove("team_public_key", teamPublicKey);
        return this;
    }

    private void putOrRemove(String key, byte[] value) {
        if (value == null) {
            getKeyValueStorage().remove(key);
        } else {
            getKeyValueStorage().put(key, value);
        }
    }

    /** Whether the account's data moved to the new encryption (the personal key set's keys). */
    public boolean isNewCryptoEnabled() {
        return isEncryptionEnabled();
    }

    /** Whether the team's data is encrypted as one content blob per item (schema "v5"). */
    public boolean isTeamVersionCipher() {
        return "v5".equals(preferences.getString("team_data_encryption_schema", ""));
    }

    /** Whether the personal data is encrypted as one content blob per item (schema "v5"). */
    public boolean isPersonalVersionCipher() {
        return "v5".equals(preferences.getString("personal_data_encryption_schema", ""));
    }

    public boolean isTeamTrial() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("team_trial", false);
    }

    /**
     * Records that the sign-in or sign-up flow has been gone through to its end.
     */
    public void setLoginFlowFinished(boolean finished) {
        insensitiveKeyValueRepository.edit().putBoolean("login_flow_finished", finished).apply();
    }

    /**
     * Whether the signed-in account's encryption keys are locked on this device, so synced data cannot be read
     * until they are unlocked.
     */
    public boolean isLocked() {
        return isLoggedIn() && insensitiveKeyValueRepository.getBoolean("keys_locked", false);
    }

    public void setLocked(boolean locked) {
        insensitiveKeyValueRepository.edit().putBoolean("keys_locked", locked).apply();
    }

    /**
     * Whether a sync of the signed-in account has finished on this device.
     */
    public boolean isSynced() {
        return isLoggedIn() && preferences.contains("last_sync_datetime");
    }

    /**
     * The version of the account's encryption keys; null until one has been stored.
     */
    public Integer getKeyVersion() {
        if (!insensitiveKeyValueRepository.contains("key_version")) {
            return null;
        }
        return insensitiveKeyValueRepository.getInt("key_version", 0);
    }

    public void withKeyVersion(int keyVersion) {
        insensitiveKeyValueRepository.edit().putInt("key_version", keyVersion).apply();
    }

    /**
     * Whether the account's key pair is stored, which a member's access to a team vault is granted with.
     */
    public boolean hasKeyPair() {
        return getPublicKey() != null && getPrivateKey() != null;
    }

    public byte[] getKeyPublicPart() {
        return getPublicKey();
    }

    public byte[] getKeyPrivatePart() {
        return getPrivateKey();
    }

    /**
     * The public key of the account's key pair, as TeamKeyManager stored it.
     */
    public byte[] getPublicKey() {
        return getIv();
    }

    /**
     * The private key of the account's key pair, as TeamKeyManager stored it.
     */
    public byte[] getPrivateKey() {
        return getSalt();
    }

    /**
     * The account's personal encryption key as its key set holds it, encrypted with the key pair.
     */
    public byte[] getPersonalKey() {
        return getKeyValueStorage().get("private_key", null);
    }

    /**
     * Whether the account's personal key set is set up on this device (TeamKeyManager stores the key
     * version last), so what it syncs is encrypted with the personal key (version 4).
     */
    public boolean isLegacyMode() {
        return getKeyVersion() != null;
    }

    /**
     * Whether sync loads the keys of the team's vaults: the account belongs to a team.
     */
    public boolean isTeamKeysEnabled() {
        return isSyncedTeam();
    }

    /**
     * Whether a vault key is opened with the key pair of its issuer and this member, rather than the
     * member crypto system: with the vault-key encryption schema.
     */
    public boolean usesKeyPairEncryption() {
        return isEncryptionEnabled();
    }

    /**
     * The key derived from the password for the legacy (version 3) format.
     */
    public SecretKey getEncryptionKeySyncSafely() {
        return getEncryptionKey();
    }

    public SecretKey getHMacKeySyncSafely() {
        return getHmacKey();
    }

    /**
     * The account's salt of the encryption key (Base64); null when signed out.
     */
    public String getEncryptionSalt() {
        ApiKey apiKey = getApiKey();
        return apiKey != null ? apiKey.getSalt() : null;
    }

    /**
     * The account's salt of the HMAC key (Base64); null when signed out.
     */
    public String getEncryptionHmacSalt() {
        ApiKey apiKey = getApiKey();
        return apiKey != null ? apiKey.getHmacSalt() : null;
    }

    /**
     * Whether the account signs in through single sign-on, its keys protected by a password of this device.
     */
    public boolean isPasswordProtected() {
        return insensitiveKeyValueRepository.getBoolean("has_sso", false);
    }

    @Override
    public byte[] getPersonalKeyBytes() {
        return getPublicKey();
    }

    @Override
    public String getDeviceSalt() {
        byte[] stored = getKeyValueStorage().get("passphrase", null);
        return stored != null ? new String(stored, StandardCharsets.UTF_8) : null;
    }

    /**
     * The time from which the history changes are asked for, in milliseconds; 0 for all.
     */
    public long getHistoryDateFrom() {
        return insensitiveKeyValueRepository.getLong("history_date_from", 0L);
    }

    public byte[] getDerivedKey() {
        return getKeyValueStorage().get("derived_key", null);
    }

    public byte[] getIv() {
        return getKeyValueStorage().get("iv", null);
    }

    public byte[] getSalt() {
        return getKeyValueStorage().get("salt", null);
    }

    public void withCipherKey(SecretKey cipherKey) {
        getKeyValueStorage().put("encryption_key", cipherKey.getEncoded());
    }

    public void withSecret(SecretKey secret) {
        getKeyValueStorage().put("hmac_key", secret.getEncoded());
    }

    public void withDerivedKey(byte[] derivedKey) {
        putOrRemove("derived_key", derivedKey);
    }

    public void withPrivateKey(byte[] privateKey) {
        getKeyValueStorage().put("private_key", privateKey);
    }

    public void withIv(byte[] iv) {
        getKeyValueStorage().put("iv", iv);
    }

    public void withSalt(byte[] salt) {
        getKeyValueStorage().put("salt", salt);
    }

    public void withPassphrase(String passphrase) {
        getKeyValueStorage().put("passphrase", passphrase.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The key that encrypts this device's secrets in the local database; made on first use.
     */
    public SecretKey getEncryptionKey() {
        return new SecretKeySpec(storedOrNewSecret("encryption_key", 32), "AES");
    }

    /**
     * The key that authenticates this device's encrypted secrets; made on first use.
     */
    public SecretKey getHmacKey() {
        return new SecretKeySpec(storedOrNewSecret("hmac_key", 32), "HmacSHA256");
    }

    public byte[] getCryptoSalt() {
        return storedOrNewSecret("crypto_salt", 8);
    }

    public byte[] getHmacSalt() {
        return storedOrNewSecret("hmac_salt", 8);
    }

    private synchronized byte[] storedOrNewSecret(String key, int length) {
        byte[] stored = getKeyValueStorage().get(key, null);
        if (stored == null) {
            stored = new byte[length];
            new SecureRandom().nextBytes(stored);
            getKeyValueStorage().put(key, stored);
        }
        return stored;
    }
}
