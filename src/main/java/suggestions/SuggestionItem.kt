package suggestions

/**
 * An entry of a suggestion list: a found service whose address and port can fill a host's fields.
 */
interface SuggestionItem {
    val title: String
    val address: String
    val port: Int

    /**
     * Identifies the service the entry stands for; entries with the same key are one entry.
     */
    fun key(): Any
}
