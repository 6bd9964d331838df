package com.server.auditor.ssh.client.synchronization

import android.content.SharedPreferences

/**
 * What the sync server said of this app: its 490 answer (this version is no longer served) means a newer version is
 * available. The refused version is kept, so the answer lapses once the app is updated.
 */
class SyncStateStore(private val preferences: SharedPreferences, private val appVersion: String) {

    fun isUpdateAvailable(): Boolean = preferences.getString(KEY_REFUSED_VERSION, null) == appVersion

    fun setUpdateRequired() = preferences.edit().putString(KEY_REFUSED_VERSION, appVersion).apply()

    private companion object {
        const val KEY_REFUSED_VERSION = "sync_refused_app_version"
    }
}
