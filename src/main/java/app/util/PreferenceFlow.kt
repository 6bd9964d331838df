package app.util

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * One preference as LiveData: the stored value is delivered when observation starts and again after every
 * change of its key (or a clear of the whole file, reported as an empty key).
 */
class PreferenceFlow<T>(
    private val changedKeys: Flow<String>,
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T
) : LiveData<T>() {

    private var job: Job? = null

    override fun onActive() {
        value = read()
        job = CoroutineScope(Dispatchers.Main.immediate).launch {
            changedKeys.collect { changedKey ->
                if (changedKey == key || changedKey.isEmpty()) {
                    value = read()
                }
            }
        }
    }

    override fun onInactive() {
        job?.cancel()
        job = null
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(): T = when (defaultValue) {
        is Boolean -> preferences.getBoolean(key, defaultValue) as T
        is String -> preferences.getString(key, defaultValue) as T
        else -> throw IllegalArgumentException("Unsupported preference type for $key")
    }
}
