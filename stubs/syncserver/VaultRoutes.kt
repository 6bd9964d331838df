package syncserver

import com.server.auditor.ssh.client.synchronization.api.models.EncryptionKeyApiModel
import com.server.auditor.ssh.client.synchronization.api.models.VaultApiModel
import com.server.auditor.ssh.client.synchronization.api.models.VaultModelResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.Meta
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKey
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeyDevice
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeyUser
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedWith
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.Base64

/**
 * Stands in for the server's team vaults and the one store of the accounts' encryption keys. An account in a
 * team lists the team's vault beside its personal one. A key is held per account as clients post it
 * (postNewEncryptedEncryptionKey, and postNewEncryptedEncryptionKeyWithResponse at a team's creation, which
 * answers the stored key): "encrypted_for" naming another member of the poster's team is that member's copy,
 * anything else the poster's own; each copy is kept with the poster's public key, the one it was encrypted with.
 * In a team it is the member's key of the team vault, the team's default key (requestVaultsKeysList,
 * requestMyEncryptedEncryptionKey); outside one, the account's own key, and its vaults list no key.
 * A member's key set public key is answered by requestTeamMemberPublicKeyCollection (by member id), the public keys devices
 * store (storePublicKey) by requestPublicKeys for the team. Items of the team vault are kept by [BulkRoutes]
 * for every member. Accounts outside a team get [HistoryRoutes]' answers. Called under the server's lock.
 */
class VaultRoutes(private val server: SyncServer) {

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val teamVaultIds = mutableMapOf<SyncServer.Team, Long>()
    private val memberKeys = mutableMapOf<SyncServer.Account, EncryptedEncryptionKey>()
    private val devicePublicKeys = mutableMapOf<SyncServer.Account, MutableMap<Int, String>>()

    /** The id of the team's vault, which items of the vault name in encrypted_with. */
    fun teamVaultId(team: SyncServer.Team): Long = teamVaultIds.getOrPut(team) { server.historyRoutes.newVaultId() }

    /** Whether the account holds its copy of its team vault's key. */
    fun hasKey(account: SyncServer.Account): Boolean = synchronized(server) { memberKeys.containsKey(account) }

    /** The answer to a team vault or key route, null for other routes and for accounts outside a team. */
    fun route(route: String, query: Map<String, String>, body: String, account: SyncServer.Account, apiToken: String?): Pair<Int, String>? {
        when (route) {
            "storePublicKey" -> {
                val key = json.decodeFromString(StorePublicKeyRequestBody.serializer(), body)
                val deviceToken = account.deviceApiTokens.entries.firstOrNull { apiToken in it.value }?.key
                val deviceId = account.devices.firstOrNull { it.token == deviceToken }?.id ?: 0
                devicePublicKeys.getOrPut(account) { mutableMapOf() }[deviceId] = key.publicKey
                return 204 to ""
            }
            "postNewEncryptedEncryptionKey", "postNewEncryptedEncryptionKeyWithResponse" -> {
                val publicKey = server.historyRoutes.publicKey(account) ?: return 400 to """{"error":["Post the key set first"]}"""
                val key = json.decodeFromString(NewEncryptedEncryptionKey.serializer(), body)
                val member = account.team?.members?.firstOrNull { it != account && it.id == key.encryptedForUserId } ?: account
                memberKeys[member] = EncryptedEncryptionKey(null, canonical(key.encryptedKey), EncryptedWith(publicKey))
                return if (route == "postNewEncryptedEncryptionKey") 204 to "" else 201 to myKey(account)
            }
            "requestMyEncryptedEncryptionKey" -> return memberKeys[account]?.let { 200 to myKey(account) }
                ?: (404 to """{"message":"Encryption key does not exist"}""")
            "requestPublicKeys" -> {
                val members = account.team?.members ?: listOf(account)
                val devices = members.flatMap { member -> member.devices.map { member to it } }
                return 200 to json.encodeToString(TeamPublicKeysByDevices.serializer(), TeamPublicKeysByDevices(
                    members.map { TeamPublicKeyUser(it.id.toLong(), it.email) },
                    devices.map { (member, device) ->
                        TeamPublicKeyDevice((device.id ?: 0).toLong(), device.name, device.osVersion, member.id.toLong())
                    },
                    members.flatMap { member ->
                        devicePublicKeys[member].orEmpty().map { (id, key) -> TeamPublicKey(id.toLong(), key) }
                    }
                ))
            }
        }
        val team = account.team ?: return if (route == "requestVaultsKeysList") 200 to "[]" else null
        val vaultId = teamVaultId(team)
        return when (route) {
            "requestVaultsList" -> {
                val vaults = server.historyRoutes.vaults(account) +
                    VaultApiModel(team.name, vaultId, false, vaultId, if (team.owner == account) "Owner" else "Member")
                200 to json.encodeToString(
                    VaultModelResponse.serializer(), VaultModelResponse(Meta(null, null, vaults.size, vaults.size, 0), vaults)
                )
            }
            "requestVaultsKeysList" -> 200 to json.encodeToString(
                ListSerializer(EncryptionKeyApiModel.serializer()),
                listOfNotNull(memberKeys[account]?.let {
                    EncryptionKeyApiModel(vaultId, it.encryptedKey, it.encryptedWith, true, if (team.owner == account) "Owner" else "Member")
                })
            )
            "requestTeamMemberPublicKeyCollection" -> {
                val member = team.members.firstOrNull { it.id == query["teamId"]?.toIntOrNull() }
                    ?: return 404 to """{"message":"No such team member"}"""
                val keys = listOfNotNull(server.historyRoutes.publicKey(member)?.let { TeamMemberPublicKey(it, memberKeys.containsKey(member)) })
                200 to json.encodeToString(TeamMemberPublicKeyCollection.serializer(), TeamMemberPublicKeyCollection(keys))
            }
            else -> null
        }
    }

    /** The account's key as stored, named by its team's vault when it is in a team. */
    private fun myKey(account: SyncServer.Account): String = json.encodeToString(
        EncryptedEncryptionKey.serializer(), memberKeys.getValue(account).copy(originalKey = account.team?.let(::teamVaultId))
    )

    private fun canonical(base64: String): String = Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(base64))
}
