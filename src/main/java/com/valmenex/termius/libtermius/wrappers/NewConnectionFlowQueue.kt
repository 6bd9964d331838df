package com.valmenex.termius.libtermius.wrappers

import com.server.auditor.ssh.client.models.connections.Connection

/**
 * Connections waiting for a terminal session, in the order they were asked for. They wait here
 * until the session storage service is bound.
 */
object NewConnectionFlowQueue {

    private val terminalConnections = ArrayDeque<Connection>()

    @Synchronized
    fun enqueueTerminalConnection(connection: Connection) {
        terminalConnections.addLast(connection)
    }

    @Synchronized
    fun pollTerminalConnection(): Connection? = terminalConnections.removeFirstOrNull()
}
