package sync.password

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Readies sync for an account that signed in after another one on this device: the last sync time of the one
 * before is forgotten, so the next sync fetches the new account's data in full.
 */
object PasswordSyncHelper {

    fun start(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("last_sync_datetime").apply()
    }
}
