package sessions

import android.content.SharedPreferences

/**
 * Tells whether terminal sessions keep a log of what they wrote. Logging is a setting kept in
 * the app preferences and is off until it is turned on.
 */
class SessionLogCache(private val preferences: SharedPreferences) {

    fun isEnabled(): Boolean = preferences.getBoolean(KEY_ENABLED, false)

    companion object {
        private const val KEY_ENABLED = "session_logs_enabled"
    }
}
