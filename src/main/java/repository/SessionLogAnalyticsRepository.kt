package repository

import android.content.SharedPreferences
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Remembers the session log size of each terminal connection until its closing has been
 * reported. Entries are kept as JSON in the given preferences.
 */
class SessionLogAnalyticsRepository(private val preferences: SharedPreferences) {

    @Serializable
    data class Entry(
        val uuid: String,
        val sessionId: Long,
        val logSize: Double,
        val isSent: Boolean = false
    )

    /**
     * Records the log size of the connection, replacing the size recorded before for it.
     */
    @Synchronized
    fun insert(uuid: String, logSize: Number) {
        val entries = readEntries()
        val index = entries.indexOfFirst { it.uuid == uuid }
        if (index >= 0) {
            entries[index] = entries[index].copy(logSize = logSize.toDouble())
        } else {
            val sessionId = (entries.maxOfOrNull { it.sessionId } ?: 0L) + 1
            entries.add(Entry(uuid, sessionId, logSize.toDouble()))
        }
        writeEntries(entries)
    }

    @Synchronized
    fun markAsSent(uuid: String) {
        writeEntries(readEntries().map { if (it.uuid == uuid) it.copy(isSent = true) else it })
    }

    /**
     * The connections whose closing has not been reported yet.
     */
    @Synchronized
    fun getClosedConnections(): List<Entry> = readEntries().filterNot { it.isSent }

    private fun readEntries(): MutableList<Entry> {
        val stored = preferences.getString(KEY_ENTRIES, null) ?: return mutableListOf()
        return Json.decodeFromString(ListSerializer(Entry.serializer()), stored).toMutableList()
    }

    private fun writeEntries(entries: List<Entry>) {
        preferences.edit()
            .putString(KEY_ENTRIES, Json.encodeToString(ListSerializer(Entry.serializer()), entries))
            .apply()
    }

    companion object {
        private const val KEY_ENTRIES = "session_log_analytics_entries"
    }
}
