package app.history

import analytics.Analytics
import app.keyexport.AuthorizedKeysScript
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands on the public keys of the team's devices: as text to copy, or as a snippet that adds them
 * to a host's ~/.ssh when it runs there.
 */
class SnippetExporter(
    private val databaseRepository: SnippetApiAdapter,
    private val analyticsWrapper: Analytics,
    private val callback: Callback
) {

    interface Callback {
        fun onCopyToBuffer(bufferToCopy: CharSequence)
        fun onSnippetCreated()
        fun onSnippetUpdated()
    }

    /**
     * The keys that devices sent, one a line.
     */
    fun exportPublicKeys(devices: TeamPublicKeysByDevices) {
        callback.onCopyToBuffer(publicKeysOf(devices).joinToString("\n"))
    }

    /**
     * Stores the snippet that adds the keys to ~/.ssh/fileName under the title snippetLabel: the
     * snippet of that title when there is one, else a new one.
     */
    suspend fun exportSnippet(fileName: String, snippetLabel: String, devices: TeamPublicKeysByDevices) {
        val script = AuthorizedKeysScript.appendKeys(publicKeysOf(devices), fileName)
        val snippets = withContext(Dispatchers.IO) { databaseRepository.itemListWhichNotDeleted }
        val existing = snippets.firstOrNull { it.title == snippetLabel }
        if (existing == null) {
            withContext(Dispatchers.IO) {
                databaseRepository.postItem(SnippetDBModel(snippetLabel, script, false))
            }
            analyticsWrapper.sendSnippetCreated(snippets.size + 1, 0, script, false, 0)
            callback.onSnippetCreated()
        } else {
            val updated = SnippetDBModel(snippetLabel, script, existing.closeAfterRunDefault).apply {
                idInDatabase = existing.idInDatabase
                idOnServer = existing.idOnServer
                encryptedWith = existing.encryptedWith
                isShared = existing.isShared
                packageId = existing.packageId
            }
            withContext(Dispatchers.IO) { databaseRepository.putItem(updated) }
            callback.onSnippetUpdated()
        }
    }

    private fun publicKeysOf(devices: TeamPublicKeysByDevices): List<String> =
        devices.publicKey.mapNotNull { it.publicKey?.trim()?.takeIf { key -> key.isNotEmpty() } }
}
