package com.valmenex.termius.libtermius.wrappers

import app.util.CoreHolder
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.valmenex.terminal.sessions.common.base.BaseSession
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import connection.ConnectionType
import events.ConnectionsUpdatedEvent

/**
 * What the session helpers share: checks of a connection before it connects, the copies of it that
 * the connection flow's answers make, and the notice that the sessions changed.
 */
abstract class SessionHelper<T> {

    /**
     * False, with the failure reported through the options, when the connection has no address.
     */
    protected fun validateAddress(connection: Connection, options: SshOptions): Boolean {
        if (connection.host.isNullOrBlank()) {
            options.onFailed(ADDRESS_MISSING)
            return false
        }
        return true
    }

    /**
     * False, with the failure reported through the options, when the SSH port is out of range.
     */
    protected fun validateLibTermiusConnection(connection: Connection, options: SshOptions): Boolean {
        val port = connection.safeSshProperties.portOrDefaultValue
        if (port < 1 || port > 65535) {
            options.onFailed("$PORT_INVALID $port")
            return false
        }
        return true
    }

    /**
     * A copy of the connection that signs in with this identity (its user, password and key).
     */
    protected fun getClonedConnection(identity: Identity, connection: Connection): Connection {
        val clone = connection.cloneConnection()
        when (clone.type) {
            ConnectionType.telnet -> clone.safeTelnetProperties.identity = identity
            else -> clone.sshProperties?.identity = identity
        }
        return clone
    }

    /**
     * Makes a connection that has both SSH and Telnet settings, or neither, use the chosen type:
     * the other protocol's settings are dropped, the port set, and isLocal opens a local shell.
     */
    protected fun updateConnectionByType(
        connection: ActiveConnection,
        connectionType: ConnectionType,
        port: Int,
        isLocal: Boolean,
        startupSnippetVariablesMap: String?
    ) {
        if (isLocal) {
            connection.useProperties(null, null, LocalProperties(null))
            return
        }
        when (connectionType) {
            ConnectionType.ssh -> {
                val ssh = connection.safeSshProperties
                ssh.port = port
                connection.useProperties(ssh, null, null)
            }
            ConnectionType.telnet -> {
                val telnet = connection.safeTelnetProperties
                telnet.port = port
                connection.useProperties(null, telnet, null)
            }
            else -> Unit
        }
    }

    /**
     * A connection through a host chain notes the chain's session in its log.
     */
    protected fun maybeSetHostChainLogger(connection: Connection, session: BaseSession) {
        val chainSessionId = connection.safeSshProperties.hostChainSessionId ?: return
        session.connectionLogger.info("Through the host chain of session $chainSessionId")
    }

    /**
     * The log of the exec session that started mosh-server for this session id; empty when there
     * is none.
     */
    protected fun getMoshCommandErrorLog(sessionId: Int): String {
        val execSession = SessionManager.getInstance().mSessionStorageService?.execSessions?.get(sessionId)
            ?: return ""
        return LoggingUtils.Formatting.formatEntries(execSession.connectionLogger.logs)
    }

    protected fun notifyConnectionsChanged() {
        CoreHolder.getCore().post(ConnectionsUpdatedEvent())
    }

    companion object {
        const val ADDRESS_MISSING = "The host has no address"
        const val PORT_INVALID = "The port is not valid:"
    }
}
