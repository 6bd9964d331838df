package com.valmenex.termius.libtermius.wrappers

import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.models.connections.Connection

/**
 * Connections waiting for a terminal session and port forwarding rules waiting for their session,
 * in the order they were asked for. They wait here until the session storage service is bound.
 */
object NewConnectionFlowQueue {

    private val terminalConnections = ArrayDeque<Connection>()
    private val pfRules = ArrayDeque<RuleDBModel>()

    @Synchronized
    fun enqueueTerminalConnection(connection: Connection) {
        terminalConnections.addLast(connection)
    }

    @Synchronized
    fun pollTerminalConnection(): Connection? = terminalConnections.removeFirstOrNull()

    @Synchronized
    fun peekTerminalConnection(): Connection? = terminalConnections.firstOrNull()

    @Synchronized
    fun enqueuePFRule(rule: RuleDBModel) {
        pfRules.addLast(rule)
    }

    @Synchronized
    fun pollPFRule(): RuleDBModel? = pfRules.removeFirstOrNull()

    /**
     * The given ids of rules with an open session and the ids of the rules still waiting here.
     */
    @Synchronized
    fun getPortForwardingQueuedIds(activeIds: List<Int>): List<Int> =
        activeIds + pfRules.map { it.idInDatabase.toInt() }
}
