package syncserver

import com.server.auditor.ssh.client.navigation.InAppMessage
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Stands in for the server's in-app messages (requestInAppMessages): the messages the server has for each account,
 * in the order they were sent, each with its own id. Messages are sent by [send] (the server's side: a rate-us
 * question, a "kex" access request, the new-crypto migration); the app marks the ones it acted on itself.
 */
class InAppMessageRoutes {

    private val json = Json { encodeDefaults = true }
    private val messages = mutableMapOf<String, MutableList<InAppMessage>>()
    private var nextId = 1

    /** Adds a message for the account with this e-mail and returns it. */
    @Synchronized
    fun send(email: String, url: String, title: String? = null, subtitle: String? = null): InAppMessage =
        InAppMessage(nextId++, url, title, subtitle).also { messages.getOrPut(email) { mutableListOf() }.add(it) }

    @Synchronized
    fun route(route: String, account: SyncServer.Account): Pair<Int, String>? = when (route) {
        "requestInAppMessages" ->
            200 to json.encodeToString(ListSerializer(InAppMessage.serializer()), messages[account.identifier].orEmpty())
        else -> null
    }
}
