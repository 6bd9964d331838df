package encryptionschema

import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The key state a sign-in in progress keeps; cancel drops it when the sign-in is given up.
 */
class KeyManager(private val termiusStorage: TermiusStorage) {

    fun cancel() {
        termiusStorage.loginInProgress = false
        termiusStorage.userKey = null
    }
}
