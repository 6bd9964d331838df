/*
 * Starts a one-command SSH exec session under a given session id and reports the outcome to a
 * SessionCreatedListener. createExecSession needs the session storage service to be bound. It
 * builds SshOptions whose result listener ends the attempt on any answer except retry, and checks
 * the address and port. It then stores the session in execSessions under the id, attaches a state
 * listener and connects. That state listener removes the entry on disconnect only while the entry
 * still holds this session.
 */
package com.valmenex.termius.libtermius.wrappers

import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.connections.Connection
import com.valmenex.terminal.sessions.common.base.BaseSession
import com.valmenex.terminal.sessions.exec.ExecSession
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import connection.ConnectionType
import listeners.SessionCreatedListener
import params.SessionParameters
import sessionstate.SessionStateListener

/**
 * Runs one command over SSH for a session id (the mosh-server start of a Mosh connection). The
 * exec session is kept in the session service's execSessions while it runs.
 */
class ExecSessionHelper : SessionHelper<BaseSession>() {

    fun createExecSession(
        connection: Connection,
        command: StartMoshExecCommand,
        sessionId: Int,
        listener: SessionCreatedListener,
        parameters: SessionParameters
    ) {
        // With no bound storage service there is nowhere to keep the session, so failure code 0 is
        // reported and nothing is built.
        val storage = SessionManager.getInstance().mSessionStorageService ?: run {
            listener.onSessionConnectFailed(0)
            return
        }
        val options = SshOptions(connection, object : SshOptions.LibTermiusResultListener {
            override fun onCancel() {
                // Disconnects whatever session is stored under this id at that moment, if any,
                // before reporting failure code 0.
                storage.execSessions[sessionId]?.disconnect()
                listener.onSessionConnectFailed(0)
            }

            // This identity answer, and the passphrase, chain, connection type and snippet answers
            // below, are not acted on here; each ends the attempt as a cancel.
            override fun onSetIdentity(identity: Identity) = onCancel()

            override fun onSetPassphrase(passphrase: String) = onCancel()

            override fun onChainConnected(hostChainSessionId: Int?, localPort: Int) = onCancel()

            override fun onRetry(chainedSessionId: Int?) {
                // Builds fresh options and a fresh session under the same id; the put below then
                // replaces the older entry in execSessions.
                createExecSession(connection, command, sessionId, listener, parameters)
            }

            override fun onConnectionTypeSelected(
                connectionType: ConnectionType,
                port: Int,
                isLocal: Boolean,
                startupSnippetVariablesMap: String?
            ) = onCancel()

            override fun onStartupSnippetVariablesChanged() = onCancel()
        }, sessionId, true)
        options.setKeepAliveInterval(parameters.keepAliveInterval)
        // Each check reports its own message through options.onFailed; the short-circuit means a
        // missing address skips the port check.
        if (!validateAddress(connection, options) || !validateLibTermiusConnection(connection, options)) {
            listener.onSessionConnectFailed(0)
            return
        }
        val session = ExecSession(sessionId, options, command)
        options.setSession(session)
        // Stored before connect so that onCancel, reached from the connection flow while
        // connecting, can find and disconnect this session.
        storage.execSessions.put(sessionId, session)
        session.setOnSessionStateChangedListener(object : SessionStateListener {
            override fun onConnect() {
                listener.onSessionConnected(session)
            }

            override fun onDisconnect() {
                // After a retry a newer session may sit under the same id; removing only when this
                // exact instance is stored keeps the newer entry.
                if (storage.execSessions[sessionId] === session) {
                    storage.execSessions.remove(sessionId)
                }
                listener.onSessionDisconnected(session)
            }

            override fun onFailed(status: Int, exitStatus: Int, errorMessage: String) {
                // Only the exit status reaches the listener, as the failure code; status and
                // errorMessage are not passed on.
                listener.onSessionConnectFailed(exitStatus)
            }

            override fun onMetadataUpdate() = Unit

            override fun onPause() = Unit

            override fun onResume() = Unit
        })
        session.connect()
    }
}
