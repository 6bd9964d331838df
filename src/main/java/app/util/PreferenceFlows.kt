/*
 * Lets single SharedPreferences keys be observed as flows. One shared flow of changed keys feeds
 * every PreferenceFlow made by stringPreference and booleanPreference. WhileSubscribed keeps the
 * change listener registered only while at least one collector is active.
 */
package app.util

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn

class PreferenceFlows(
    private val preferences: SharedPreferences,
    externalScope: CoroutineScope) {

    // Emits the key of every changed preference while there are subscribers
    private val stateFlow = callbackFlow {
        // A null key becomes an empty string, so every change still emits a value.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> trySendBlocking(key.orEmpty())}
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // awaitClose keeps the flow open until collection stops, then unregisters the listener.
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }.shareIn(externalScope, SharingStarted.WhileSubscribed())

    fun getPreferences() = preferences

    fun stringPreference(key: String, defaultValue: String) =
        PreferenceFlow(stateFlow, preferences, key, defaultValue)

    fun booleanPreference(key: String, defaultValue: Boolean) =
        PreferenceFlow(stateFlow, preferences, key, defaultValue)
}
