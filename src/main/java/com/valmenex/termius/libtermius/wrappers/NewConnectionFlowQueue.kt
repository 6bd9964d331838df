package com.valmenex.termius.libtermius.wrappers

import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.models.connections.Connection

/**
 * Connections waiting for a terminal session and port forwarding rules waiting for their session,
 * in the order they were asked for. They wait here until the session storage service is bound.
 * It also keeps what the connection flow leaves to the main screen when it closes: a connection to
 * start over and a host to edit.
 */
object NewConnectionFlowQueue {

    private val terminalConnections = ArrayDeque<Connection>()
    private val pfRules = ArrayDeque<RuleDBModel>()
    private val startingSessionIds = LinkedHashSet<Int>()
    private var startOverConnectionType: TypeOfCurrentConnection? = null
    private var hostToEdit: Connection? = null

    @Synchronized
    fun enqueueTerminalConnection(connection: Connection) {
        terminalConnections.addLast(connection)
    }

    @Synchronized
    fun pollTerminalConnection(): Connection? = terminalConnections.removeFirstOrNull()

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

    /**
     * The connection flow closed to connect this again from the start.
     */
    @Synchronized
    fun setStartOverConnectionType(connectionType: TypeOfCurrentConnection) {
        startOverConnectionType = connectionType
    }

    @Synchronized
    fun pollStartOverConnectionType(): TypeOfCurrentConnection? =
        startOverConnectionType.also { startOverConnectionType = null }

    /**
     * The connection flow closed to open this host's editor.
     */
    @Synchronized
    fun setHostToEdit(connection: Connection) {
        hostToEdit = connection
    }

    @Synchronized
    fun pollHostToEdit(): Connection? = hostToEdit.also { hostToEdit = null }
}
