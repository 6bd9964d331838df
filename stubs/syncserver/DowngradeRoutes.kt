package syncserver

import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.TeamTrialExtensionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.DowngradeBulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Stands in for the server's end of a team trial: requestUserSharedDataForDeactivate lists the items of the
 * team's vault by set; postDeactivateTeamTrial moves the posted personal copies to the owner's personal vault
 * (same ids, encrypted_with cleared, stamped so the next sync fetches them) and ends the team for every member, answering the account as a Starter one; requestTeamTrialExtension gives the team's
 * trial 7 more days once ({valid_until, extended_times}) and refuses with 400 after that. Only the owner may call
 * them (403 otherwise).
 */
class DowngradeRoutes(private val server: SyncServer) {

    private val json = Json { encodeDefaults = true }

    /** The (code, body) of a team trial route; null for the other routes. Called under the server's lock. */
    fun route(route: String, body: String, account: SyncServer.Account): Pair<Int, String>? {
        if (route !in ROUTES) return null
        val team = account.team?.takeIf { it.owner == account } ?: return error(403, "Only the team's owner may do this")
        return when (route) {
            "requestUserSharedDataForDeactivate" -> 200 to buildJsonObject {
                server.bulkRoutes.teamSets(account).forEach { (set, items) -> put(set, JsonArray(items.values.toList())) }
                put("deleted_sets", JsonObject(emptyMap()))
                put("now", server.bulkRoutes.now())
            }.toString()
            "postDeactivateTeamTrial" -> {
                val shared = server.bulkRoutes.teamSets(account)
                val sets = server.bulkRoutes.sets(account)
                val stamp = JsonPrimitive(server.bulkRoutes.now())
                val posted = Json.parseToJsonElement(body).jsonObject.getValue("terminal_objects").jsonObject
                for ((set, list) in posted) {
                    val items = shared[set] ?: continue
                    for (item in list.jsonArray.map { it.jsonObject }) {
                        val id = (item["id"] as? JsonPrimitive)?.longOrNull ?: continue
                        val stored = items.remove(id) ?: continue
                        // References stay as stored ({"id": n}); the re-encrypted fields replace the team's.
                        val fields = item.filterKeys { it != "local_id" && stored[it] !is JsonObject }
                        sets.getOrPut(set) { LinkedHashMap() }[id] =
                            JsonObject(stored + fields + mapOf("encrypted_with" to JsonNull, "updated_at" to stamp))
                    }
                }
                team.members.forEach { it.team = null; it.userType = "Free" }
                200 to json.encodeToString(
                    DowngradeBulkAccountResponse.serializer(),
                    DowngradeBulkAccountResponse(
                        BulkAccountResponse(account = AccountResponse(login = account.email, userType = "Free", planType = "Free"))
                    )
                )
            }
            else -> {
                if (team.extendedTimes > 0) return error(400, "The trial has already been extended")
                val from = maxOf(team.trialUntil, System.currentTimeMillis())
                team.trialUntil = Instant.ofEpochMilli(from).plus(7, ChronoUnit.DAYS).toEpochMilli()
                team.extendedTimes++
                200 to json.encodeToString(
                    TeamTrialExtensionResponse.serializer(),
                    TeamTrialExtensionResponse(Instant.ofEpochMilli(team.trialUntil).toString(), team.extendedTimes)
                )
            }
        }
    }

    private fun error(code: Int, message: String) =
        code to json.encodeToString(CommonApiErrorResponse.serializer(), CommonApiErrorResponse(message))

    private companion object {
        val ROUTES = setOf("requestUserSharedDataForDeactivate", "postDeactivateTeamTrial", "requestTeamTrialExtension")
    }
}
