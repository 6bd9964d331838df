/*
 * Opens a port forwarding session for a rule over its host's SSH connection and reports to a
 * SessionCreatedListener. The session is keyed in pfSessions by the rule's database id, narrowed
 * to Int. The options' result listener queues the rule again through SessionManager on retry and
 * cancels on every other answer. After the address and port checks, the session is built from the
 * rule's type, addresses and ports and stored. A state listener then reports success or failure to
 * the options and drops the entry only while it still holds this session, and the session
 * connects.
 */
package com.valmenex.termius.libtermius.wrappers

import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingTypeSelector
import com.valmenex.terminal.sessions.common.base.BaseSession
import com.valmenex.terminal.sessions.portforwarding.PortForwardingSession
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import connection.ConnectionType
import listeners.SessionCreatedListener
import sessionstate.SessionStateListener

/**
 * Opens the forward of a port forwarding rule over the SSH connection of its host: the connection
 * flow asks for what the connection lacks (host key, password), as for a terminal session. The
 * running session is kept in the session service's pfSessions under the rule's id.
 */
class PortForwardingSessionHelper : SessionHelper<BaseSession>() {

    fun createPortForwardingSession(
        rule: RuleDBModel,
        connection: Connection,
        sessionId: Int,
        listener: SessionCreatedListener
    ) {
        // Without a bound storage service the failure is reported with code 0 and no session is
        // built.
        val storage = SessionManager.getInstance().mSessionStorageService ?: run {
            listener.onSessionConnectFailed(0)
            return
        }
        // The Long database id is narrowed to Int, the same narrowing SessionManager applies with
        // its (int) casts for mPortForwardingSessions.
        val ruleId = rule.idInDatabase.toInt()
        val options = SshOptions(connection, object : SshOptions.LibTermiusResultListener {
            override fun onCancel() {
                // When a session is stored under the rule id it is disconnected and the listener
                // hears of it through onDisconnect; only when none is stored is failure code 0
                // reported directly.
                storage.pfSessions[ruleId]?.disconnect() ?: listener.onSessionConnectFailed(0)
            }

            override fun onSetIdentity(identity: Identity) = onCancel()

            override fun onSetPassphrase(passphrase: String) = onCancel()

            override fun onChainConnected(hostChainSessionId: Int?, localPort: Int) = onCancel()

            /**
             * A failed attempt is started again from the queue, as the rule was at first.
             */
            override fun onRetry(chainedSessionId: Int?) {
                // Nothing is rebuilt here: the rule is queued again, and startQueuedPFSessions
                // skips it while its entry in mPortForwardingSessions is still present.
                SessionManager.getInstance().startPFSession(rule)
            }

            override fun onConnectionTypeSelected(
                connectionType: ConnectionType,
                port: Int,
                isLocal: Boolean,
                startupSnippetVariablesMap: String?
            ) = onCancel()

            override fun onStartupSnippetVariablesChanged() = onCancel()
        }, sessionId, true)
        // Each check reports its own message through options.onFailed; a missing address skips the
        // port check.
        if (!validateAddress(connection, options) || !validateLibTermiusConnection(connection, options)) {
            listener.onSessionConnectFailed(0)
            return
        }
        // A null type is looked up as an empty string and null ports become 0, so a rule with no
        // local port is built with localPort 0.
        val session = PortForwardingSession(
            sessionId,
            options,
            PortForwardingTypeSelector.typeIndex(rule.type.orEmpty()),
            rule.boundAddress,
            rule.localPort ?: 0,
            rule.host,
            rule.remotePort ?: 0
        )
        options.setSession(session)
        // Stored before connect so that onCancel, reached from the connection flow, can find and
        // disconnect this session.
        storage.pfSessions.put(ruleId, session)
        session.setOnSessionStateChangedListener(object : SessionStateListener {
            override fun onConnect() {
                // The connection flow hears of success before the listener marks the rule as
                // running.
                options.onSuccess()
                listener.onSessionConnected(session)
            }

            override fun onDisconnect() {
                // After a retry the rule id may already hold a newer session; the identity check
                // leaves that entry in place.
                if (storage.pfSessions[ruleId] === session) {
                    storage.pfSessions.remove(ruleId)
                }
                listener.onSessionDisconnected(session)
            }

            override fun onFailed(status: Int, exitStatus: Int, errorMessage: String) {
                if (storage.pfSessions[ruleId] === session) {
                    storage.pfSessions.remove(ruleId)
                }
                // The connection flow gets this session's log as its failure text, one line per
                // entry with time, level for warnings and errors, and message.
                options.onFailed(LoggingUtils.Formatting.formatEntries(session.connectionLogger.logs))
                listener.onSessionConnectFailed(exitStatus)
            }

            override fun onMetadataUpdate() = Unit

            override fun onPause() = Unit

            override fun onResume() = Unit
        })
        session.connect()
    }
}
