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
    private val startingSessionIds = LinkedHashSet<Int>()

    @Synchronized
    fun enqueueTerminalConnection(connection: Connection) {
        terminalConnections.addLast(connection)
    }

    @Synchronized
    fun pollTerminalConnection(): Connection? = terminalConnections.removeFirstOrNull()

    @Synchronized
    fun peekTerminalConnection(): Connection? = terminalConnections.firstOrNull()

    /**
     * The session ids of queued connections that have been started and not connected or closed yet.
     */
    @Synchronized
    fun getStartingSessionIds(): List<Int> = startingSessionIds.toList()

    @Synchronized
    fun onTerminalSessionStarted(sessionId: Int) {
        startingSessionIds.add(sessionId)
    }

    @Synchronized
    fun onTerminalSessionConnected(sessionId: Int) {
        startingSessionIds.remove(sessionId)
    }

    /**
     * A terminal session closed while no connection flow was open: it no longer counts as starting.
     */
    @Synchronized
    fun onDisconnectTerminalSession(sessionId: Int) {
        startingSessionIds.remove(sessionId)
    }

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
