package app.sync

import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The signed-in account's id, as the key-value sync stores it at sign-in; null when no account signed in on
 * this device yet.
 */
class AppApiKeyRepository(private val termiusStorage: TermiusStorage) {

    fun getUserId(): Int? = termiusStorage.keyValueStorage.get(USER_ID, null)
        ?.toString(Charsets.UTF_8)?.toIntOrNull()

    companion object {
        const val USER_ID = "user_id"
    }
}
