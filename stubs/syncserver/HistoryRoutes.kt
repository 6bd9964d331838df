package syncserver

import com.server.auditor.ssh.client.synchronization.api.models.HistoryConnectionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.VaultApiModel
import com.server.auditor.ssh.client.synchronization.api.models.VaultModelResponse
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryConnectionModel
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryDeviceInfo
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.Meta
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import kotlinx.serialization.json.Json
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.TimeZone

/**
 * Stands in for the sync server's connection history and key set routes: per account, the history entries that
 * devices post (their commands encrypted by the client and kept as sent), paged newest first; the account's
 * personal key set, and its personal vault, with no key of its own (the encryption keys are [VaultRoutes]'). Keys are held as bytes, so they
 * come back in plain Base64 whatever line breaks the client sent. Answers are (status, body) pairs that
 * [SyncServer] sends.
 */
class HistoryRoutes {

    private class State(personalVaultId: Long) {
        val entries = mutableListOf<HistoryRemote>()
        val deletedIds = mutableListOf<Long>()
        var keySet: EncryptedPersonalKeySet? = null
        val vaults = mutableListOf(VaultApiModel(PERSONAL_VAULT, personalVaultId, true, null, "Owner"))
    }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val states = mutableMapOf<SyncServer.Account, State>()
    private var lastId = 0L
    private var lastVaultId = 0L

    private fun state(account: SyncServer.Account) = states.getOrPut(account) { State(++lastVaultId) }

    /**
     * A password change's key set: the private key encrypted with the new password takes the old one's place
     * when the public key is the account's.
     */
    @Synchronized
    fun changePrivateKey(account: SyncServer.Account, keySet: EncryptedPersonalKeySetRequest) {
        val state = state(account)
        state.keySet = state.keySet?.takeIf { it.publicKey == canonical(keySet.publicKey) }
            ?.copy(encryptedPrivateKey = canonical(keySet.encryptedPrivateKey)) ?: state.keySet
    }

    /** The account's history entries as the server holds them, newest first. */
    @Synchronized
    fun history(account: SyncServer.Account): List<HistoryRemote> = newestFirst(state(account).entries)

    /** Stores an entry for the account as a device's post does; its server id is returned. */
    @Synchronized
    fun addHistory(account: SyncServer.Account, deviceId: Int, timestamp: String, command: String): Long {
        val entry = HistoryRemote(++lastId, HistoryDeviceInfo(deviceId), command, timestamp)
        state(account).entries += entry
        return entry.id
    }

    /** A new vault id, from the counter of the personal vaults. */
    @Synchronized
    fun newVaultId(): Long = ++lastVaultId

    /** The account's own vaults (its personal one). */
    @Synchronized
    fun vaults(account: SyncServer.Account): List<VaultApiModel> = state(account).vaults.toList()

    /** The public key of the account's key set, null before one is posted. */
    @Synchronized
    fun publicKey(account: SyncServer.Account): String? = state(account).keySet?.publicKey

    /** The answer to a history or key route, null for other routes. */
    @Synchronized
    fun route(route: String, query: Map<String, String>, body: String, account: SyncServer.Account, apiToken: String?): Pair<Int, String>? {
        val state = state(account)
        return when (route) {
            "postMultipleHistoryBulk" -> {
                val request = json.decodeFromString(HistoryBulkRequest.serializer(), body)
                state.entries.removeAll { it.id in request.mDeleted }
                state.deletedIds += request.mDeleted
                val deviceId = deviceId(account, apiToken)
                request.mObjects.forEach { addHistory(account, deviceId, it.timestamp, it.command) }
                204 to ""
            }
            "getHistoryPaginated" -> {
                val limit = query["limit"]?.toIntOrNull() ?: DEFAULT_LIMIT
                val offset = query["offset"]?.toIntOrNull() ?: 0
                val all = newestFirst(state.entries)
                val next = (offset + limit).takeIf { it < all.size }?.let { "getHistoryPaginated?limit=$limit&offset=$it" }
                val previous = (offset - limit).coerceAtLeast(0).takeIf { offset > 0 }
                    ?.let { "getHistoryPaginated?limit=$limit&offset=$it" }
                val page = all.drop(offset).take(limit)
                200 to json.encodeToString(
                    HistoryPageResponse.serializer(),
                    HistoryPageResponse(Meta(next, previous, all.size, limit, offset), page)
                )
            }
            "clearRemoteHistory" -> {
                state.deletedIds += state.entries.map { it.id }
                state.entries.clear()
                204 to ""
            }
            "requestHistoryConnections" -> {
                val afterId = query["start"]?.toLongOrNull() ?: 0L
                val fromMillis = query["end"]?.toLongOrNull() ?: 0L
                val connections = newestFirst(state.entries)
                    .filter { it.id > afterId && millis(it.timestamp) >= fromMillis }
                    .map { HistoryConnectionModel(it.id, it.timestamp, it.device, null, it.timestamp, it.command, it.timestamp, null) }
                200 to json.encodeToString(
                    HistoryConnectionsResponse.serializer(),
                    HistoryConnectionsResponse(emptyList(), connections, state.deletedIds.toList(), state.deletedIds.maxOrNull())
                )
            }
            "postMyEncryptedKeySet" -> {
                if (state.keySet != null) return 400 to """{"error":["The key set exists"]}"""
                val keySet = json.decodeFromString(EncryptedPersonalKeySet.serializer(), body)
                state.keySet = EncryptedPersonalKeySet(
                    canonical(keySet.encryptedPrivateKey), canonical(keySet.encryptedPersonalKey), canonical(keySet.publicKey)
                )
                204 to ""
            }
            "requestMyEncryptedKeySet", "fetchMyEncryptedKeySet" -> state.keySet
                ?.let { 200 to json.encodeToString(EncryptedPersonalKeySet.serializer(), it) }
                ?: (404 to """{"message":"Encryption key does not exist"}""")
            "requestVaultsList" -> 200 to json.encodeToString(
                VaultModelResponse.serializer(),
                VaultModelResponse(Meta(null, null, state.vaults.size, state.vaults.size, 0), state.vaults.toList())
            )
            else -> null
        }
    }

    /** The id of the account's device that signed in with the token; 0 when none did. */
    private fun deviceId(account: SyncServer.Account, apiToken: String?): Int {
        val deviceToken = account.deviceApiTokens.entries.firstOrNull { apiToken in it.value }?.key
        return account.devices.firstOrNull { it.token == deviceToken }?.id ?: 0
    }

    private fun newestFirst(entries: List<HistoryRemote>) =
        entries.sortedWith(compareByDescending<HistoryRemote> { it.timestamp }.thenByDescending { it.id })

    private fun millis(timestamp: String): Long = runCatching {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(timestamp)!!.time
    }.getOrDefault(0L)

    private fun canonical(base64: String): String = Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(base64))

    private companion object {
        const val DEFAULT_LIMIT = 100
        const val PERSONAL_VAULT = "Personal"
    }
}
