package syncserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Stands in for the server's store of the vault data (the full sync: postFullBulk, requestDataLastSynced). Per
 * account it keeps every item of every "*_set" as the client sent it (encrypted fields stay as sent): a new item
 * gets an id, every posted item is stamped with the server time in updated_at, and the ids of "deleted_sets" are
 * removed. A reference to another item ("group", "ssh_config", ...) is a server id or "<set>/<local id>" of a new
 * item of the same bulk, stored and answered as {"id": n} (a list of them, such as a chain's hosts, item by item); a bulk with an item that refers to an unknown server
 * id, or that changes an item the server no longer has, is refused whole with 400 {object_type, local_id,
 * remote_id, error_message}. The answer lists every item and deletion newer than the bulk's "last_synced"
 * (all for none), the items of this bulk with their "local_id", and "now" to send as the next last-synced time.
 * Items "encrypted_with" the vault of the account's team are kept for the team, so every member gets them; an
 * item moved between vaults leaves the store of the one it was in.
 */
class BulkRoutes(private val server: SyncServer) {

    private class Vault {
        val sets = mutableMapOf<String, LinkedHashMap<Long, JsonObject>>()
        val deletions = mutableListOf<Triple<String, Long, String>>()

        fun has(set: String, id: Long) = sets[set]?.containsKey(id) == true
    }

    private class Posted(val set: String, val id: Long, val localId: Long?, val item: JsonObject)

    /** The stores by account, and by team for the team vaults. */
    private val vaults = mutableMapOf<Any, Vault>()
    private var nextId = 1L
    private var lastStamp: LocalDateTime = LocalDateTime.MIN

    /** The (code, body) of a vault data route; null for the other routes. Called under the server's lock. */
    fun route(route: String, query: Map<String, String>, body: String, account: SyncServer.Account): Pair<Int, String>? =
        when (route) {
            "requestDataLastSynced" -> 200 to answer(stores(account).values, query["since"]?.ifEmpty { null }, emptyList())
            "postFullBulk" -> post(stores(account), kotlinx.serialization.json.Json.parseToJsonElement(body).jsonObject)
            else -> null
        }

    /** The items of a set that the stand-in holds for the account, as stored. */
    fun vaultItems(email: String, set: String): List<JsonObject> = synchronized(server) {
        server.getAccount(email)?.let(::stores)?.values?.flatMap { it.sets[set]?.values.orEmpty() }.orEmpty()
    }

    private fun vault(account: SyncServer.Account) = vaults.getOrPut(account) { Vault() }

    /** The account's stores by the vault id items name in encrypted_with: null for its personal vault. */
    private fun stores(account: SyncServer.Account): Map<Long?, Vault> = mapOf<Long?, Vault>(null to vault(account)) +
        listOfNotNull(account.team).associate { server.vaultRoutes.teamVaultId(it) to vaults.getOrPut(it) { Vault() } }

    /** The items of the account's team vault by set, for the team trial's end (DowngradeRoutes); under the lock. */
    fun teamSets(account: SyncServer.Account): MutableMap<String, LinkedHashMap<Long, JsonObject>> =
        account.team?.let { vaults.getOrPut(it) { Vault() }.sets } ?: mutableMapOf()

    /** The account's personal items by set; under the server's lock. */
    fun sets(account: SyncServer.Account): MutableMap<String, LinkedHashMap<Long, JsonObject>> = vault(account).sets

    /** A server time stamp later than every earlier one. */
    fun now(): String = stamp()

    /**
     * A password change's items, encrypted anew: each ({"object_type": set, "id": n, fields}) replaces the fields
     * of the stored item, a nested object those of the item its reference points to, and both are stamped so that
     * the next sync of every device fetches them. Items the server does not hold are left out. Called under the
     * server's lock.
     */
    fun replaceItems(account: SyncServer.Account, entities: JsonArray) {
        val vault = vault(account)
        val stamp = JsonPrimitive(stamp())
        for (entity in entities.map { it.jsonObject }) {
            val set = entity["object_type"]?.jsonPrimitive?.content ?: continue
            val items = vault.sets[set] ?: continue
            val id = entity.long("id") ?: continue
            val fields = items[id]?.toMutableMap() ?: continue
            for ((key, value) in entity - "object_type" - "id") {
                val target = REFERENCES[key]
                if (target == null) {
                    fields[key] = value
                    continue
                }
                val refId = (fields[key] as? JsonObject)?.long("id") ?: continue
                val referred = vault.sets[target]?.get(refId)
                if (value is JsonObject && referred != null) {
                    vault.sets.getValue(target)[refId] = JsonObject(referred + value + ("updated_at" to stamp))
                }
            }
            fields["updated_at"] = stamp
            items[id] = JsonObject(fields)
        }
    }

    private fun post(stores: Map<Long?, Vault>, bulk: JsonObject): Pair<Int, String> {
        fun has(set: String, id: Long) = stores.values.any { it.has(set, id) }
        val items = bulk.filterKeys { it.endsWith("_set") }
            .mapValues { (_, list) -> list.jsonArray.map { it.jsonObject } }
        var next = nextId
        val newIds = mutableMapOf<String, Long>()
        items.forEach { (set, list) ->
            list.filter { it.long("id") == null }.forEach { newIds["$set/${it.long("local_id")}"] = next++ }
        }
        val posted = mutableListOf<Posted>()
        for ((set, list) in items) {
            for (item in list) {
                val localId = item.long("local_id")
                val id = item.long("id")
                if (id != null && !has(set, id)) {
                    return conflict(set, localId, id, "The item was deleted on the server")
                }
                val stored = mutableMapOf<String, JsonElement>()
                for ((key, value) in item) {
                    val target = REFERENCES[key]
                    if (key == "local_id" || key == "id" || key == "updated_at") continue
                    if (target == null || value is JsonNull || value is JsonObject) {
                        stored[key] = value
                        continue
                    }
                    val refs = (value as? JsonArray ?: listOf(value)).map { ref ->
                        val p = ref.jsonPrimitive
                        val refId = (if (p.isString) newIds[p.content] else p.longOrNull?.takeIf { has(target, it) })
                            ?: return conflict(set, localId, id, "It refers to the $target item ${p.content}, which is gone")
                        buildJsonObject { put("id", refId) }
                    }
                    stored[key] = if (value is JsonArray) JsonArray(refs) else refs.single()
                }
                posted += Posted(set, id ?: newIds.getValue("$set/$localId"), localId, JsonObject(stored))
            }
        }
        val stamp = stamp()
        posted.forEach {
            val item = JsonObject(it.item + mapOf("id" to JsonPrimitive(it.id), "updated_at" to JsonPrimitive(stamp)))
            val vault = stores[it.item.long("encrypted_with")] ?: stores.getValue(null)
            stores.values.filter { other -> other !== vault }.forEach { other -> other.sets[it.set]?.remove(it.id) }
            vault.sets.getOrPut(it.set) { LinkedHashMap() }[it.id] = item
        }
        bulk["deleted_sets"]?.jsonObject?.forEach { (set, ids) ->
            ids.jsonArray.map { it.jsonPrimitive.content.toLong() }.forEach { id ->
                stores.values.forEach { vault -> if (vault.sets[set]?.remove(id) != null) vault.deletions += Triple(set, id, stamp) }
            }
        }
        nextId = next
        return 200 to answer(stores.values, bulk["last_synced"]?.jsonPrimitive?.contentOrNull, posted)
    }

    private fun answer(stores: Collection<Vault>, since: String?, posted: List<Posted>): String {
        val localIds = posted.filter { it.localId != null }.associate { (it.set to it.id) to it.localId!! }
        val now = stamp()
        val body = buildJsonObject {
            stores.flatMap { it.sets.entries }.groupBy({ it.key }, { it.value.values }).forEach { (set, lists) ->
                val newer = lists.flatten().filter { since == null || it.getValue("updated_at").jsonPrimitive.content > since }
                put(set, JsonArray(newer.map { item ->
                    localIds[set to item.long("id")!!]?.let { JsonObject(item + ("local_id" to JsonPrimitive(it))) } ?: item
                }))
            }
            put("deleted_sets", JsonObject(stores.flatMap { it.deletions }.filter { since == null || it.third > since }
                .groupBy({ it.first }, { JsonPrimitive(it.second) }).mapValues { JsonArray(it.value) }))
            put("now", now)
        }
        return body.toString()
    }

    private fun conflict(set: String, localId: Long?, remoteId: Long?, message: String) = 400 to buildJsonObject {
        put("object_type", set)
        put("local_id", localId)
        put("remote_id", remoteId)
        put("error_message", message)
    }.toString()

    /** The server time, later than every earlier stamp, in a form that sorts as text. */
    private fun stamp(): String {
        val now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MICROS)
        lastStamp = if (now > lastStamp) now else lastStamp.plus(1, ChronoUnit.MICROS)
        return lastStamp.format(STAMP)
    }

    private fun JsonObject.long(key: String): Long? = (get(key) as? JsonPrimitive)?.longOrNull?.takeIf { it > 0 }

    private companion object {
        val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")

        /** The reference fields of the items and the set each refers to. */
        val REFERENCES = mapOf(
            "group" to "group_set",
            "parent_group" to "group_set",
            "ssh_config" to "sshconfig_set",
            "telnet_config" to "telnetconfig_set",
            "identity" to "identity_set",
            "ssh_key" to "sshkeycrypt_set",
            "startup_snippet" to "snippet_set",
            "package" to "package_set",
            "tag" to "tag_set",
            "host" to "host_set",
            "snippet" to "snippet_set",
            "proxycommand" to "proxycommand_set",
            "host_chain" to "hostchain_set",
            "chaining_hosts" to "host_set",
        )
    }
}
