package keyboard

import android.content.SharedPreferences
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The terminal's additional keys: the keys a group can hold with what each sends (Ctrl and Alt
 * send nothing themselves and modify the next key), and the groups kept in the app's preferences.
 */
object AdditionalKeys {

    private const val GROUPS_KEY = "additional_keys_groups"

    private val sequences = linkedMapOf(
        "Esc" to "\u001b", "Tab" to "\t", "Ctrl+C" to "\u0003", "Ctrl+D" to "\u0004",
        "↑" to "\u001b[A", "↓" to "\u001b[B", "←" to "\u001b[D", "→" to "\u001b[C",
        "Enter" to "\r", "Ctrl" to "", "Alt" to ""
    )

    /**
     * The groups of a new install: the keys the terminal has always offered.
     */
    private val startingGroups = listOf(listOf("Esc", "Tab", "Ctrl+C", "Ctrl+D"), listOf("↑", "↓", "←", "→"))

    @JvmStatic
    val names: List<String>
        get() = sequences.keys.toList()

    @JvmStatic
    fun sequenceOf(name: String): String = sequences.getValue(name)

    @JvmStatic
    fun loadGroups(preferences: SharedPreferences): MutableList<List<String>> =
        (preferences.getString(GROUPS_KEY, null)?.let { Json.decodeFromString<List<List<String>>>(it) }
            ?: startingGroups).toMutableList()

    @JvmStatic
    fun saveGroups(preferences: SharedPreferences, groups: List<List<String>>) {
        preferences.edit().putString(GROUPS_KEY, Json.encodeToString(groups)).apply()
    }
}
