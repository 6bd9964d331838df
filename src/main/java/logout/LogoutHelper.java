package logout;

import android.app.Activity;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.TermiusStorage;

import analytics.Analytics;
import app.di.DependencyContainer;
import settings.Preferences;
import syncservice.SyncServiceHelper2;

/**
 * Signs the account out on this device: sync stops, what sync stored for the account (the account's keys
 * and e-mail, its plan, team, vaults and sync markers) is removed, and the API key is forgotten.
 */
public final class LogoutHelper {

    /** Left in the insensitive store by sign-in and sync for the signed-in account. */
    private static final String[] SYNCED_FLAGS = {
            "Last Synced Time for bulk",
            "key_account_user_type",
            "was_data_shared",
            "key_account_has_team",
            "key_is_team_owner",
            "key_account_has_personal_subscription",
            "settingsTwoFactorEnabled",
            "session_ready",
            "sync_required"
    };

    /** Left in the secure store by sign-in for the signed-in account. */
    private static final String[] SYNCED_SECRETS = {"email", "user_id", "user_key"};

    private LogoutHelper() {
    }

    public static void logout(Activity activity, boolean keepBiometricKeys) {
        TermiusStorage storage = TermiusStorage.getInstance();
        stopSync(storage);
        clearSyncedData(storage);
        storage.clearAccount();
        Analytics.getInstance().reportLogout(keepBiometricKeys);
    }

    /**
     * Used when the server has ended the account's session, for example after a password change on
     * another device.
     */
    public static void forceLogout(Activity activity) {
        logout(activity, false);
    }

    private static void stopSync(TermiusStorage storage) {
        new SyncServiceHelper2(DependencyContainer.getInstance().getSyncServiceHelper()).setSyncEnabled(false);
        storage.getSyncInProgressLiveData().postValue(false);
        storage.getSyncStatusLiveData().postValue("offline");
    }

    private static void clearSyncedData(TermiusStorage storage) {
        SharedPreferences.Editor editor = storage.getInsensitiveKeyValueRepository().edit();
        for (String key : SYNCED_FLAGS) {
            editor.remove(key);
        }
        editor.apply();
        Preferences.getInstance().clearVaults();
        for (String key : SYNCED_SECRETS) {
            storage.getKeyValueStorage().put(key, new byte[0]);
        }
    }
}
