/*
 * Shows a long toast once, after a successful sync while the storage reports a signed-in user, and
 * records that in a boolean flag kept in the given preferences.
 */
package onboarding;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Tells a newly signed-in user once, after the account's first successful sync, that the data is now
 * synced.
 */
public final class SyncSuccessHandler {

    /**
     * Preference key of that flag; once it is true, every later call returns at once.
     */
    private static final String FIRST_SYNC_NOTICE_SHOWN = "first_sync_notice_shown";

    private final TermiusStorage storage;
    private final SharedPreferences preferences;

    public SyncSuccessHandler(TermiusStorage storage, SharedPreferences preferences) {
        this.storage = storage;
        this.preferences = preferences;
    }

    public void onSyncSucceeded(Activity activity) {
        // A signed-out user leaves the flag unset, so the notice can still come after a later
        // sign-in and sync.
        if (!storage.isLoggedIn() || preferences.getBoolean(FIRST_SYNC_NOTICE_SHOWN, false)) {
            return;
        }
        // The flag is set before the toast; apply changes the in-memory value at once, so a call
        // right after this one already returns early.
        preferences.edit().putBoolean(FIRST_SYNC_NOTICE_SHOWN, true).apply();
        Toast.makeText(activity, R.string.first_sync_done, Toast.LENGTH_LONG).show();
    }
}
