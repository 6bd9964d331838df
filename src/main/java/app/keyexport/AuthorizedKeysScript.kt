package app.keyexport

/**
 * The shell command that adds public keys to a file of the remote user's ~/.ssh, as sshd reads
 * authorized_keys: one key a line.
 */
object AuthorizedKeysScript {

    const val AUTHORIZED_KEYS = "authorized_keys"

    /**
     * Makes ~/.ssh and the file when they are missing (readable by the user alone), then appends
     * each key that no line of the file holds yet, on a line of its own. Blank keys are left out;
     * each key counts without the spaces around it.
     */
    fun appendKeys(keys: List<String>, fileName: String = AUTHORIZED_KEYS): String {
        val file = "~/.ssh/" + quote(fileName)
        val quotedKeys = keys.map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ") { quote(it) }
        return "umask 077 && mkdir -p ~/.ssh && touch $file && for key in $quotedKeys; do " +
            "grep -qxF -e \"\$key\" $file || { [ -z \"\$(tail -c 1 $file)\" ] || echo >> $file; " +
            "printf '%s\\n' \"\$key\" >> $file; }; done"
    }

    /**
     * The text as one word of the shell, in single quotes.
     */
    private fun quote(text: String): String = "'" + text.replace("'", "'\\''") + "'"
}
