package com.valmenex.termius.libtermius.wrappers

import com.server.auditor.ssh.client.models.connections.Connection
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import java.util.concurrent.CompletableFuture

/**
 * One connection attempt as the connection flow shows it: the session id, the attempt's options,
 * what it waits for from the user (prompt) and, once it failed, the failure's log. Held by the
 * ConnectionFlowManager; read it on the main thread.
 */
class InfoActivityRequest(val sessionId: Int, sshOptions: SshOptions) {

    enum class State {
        /** Connecting; nothing to answer. */
        CONNECTING,

        /** prompt holds the question to answer. */
        WAITING_FOR_USER,

        /** errorLog holds why; retry or dismiss it. */
        FAILED
    }

    var sshOptions: SshOptions = sshOptions
        internal set

    var state: State = State.CONNECTING
        internal set

    var prompt: ConnectionFlowManager.Prompt? = null
        internal set

    var errorLog: String? = null
        internal set

    /**
     * The answer the engine's thread waits for, while a host key or input prompt is open.
     */
    internal var pendingAnswer: CompletableFuture<Any?>? = null

    val connection: Connection
        get() = sshOptions.connection

    /**
     * The lines the connection has logged so far, oldest first.
     */
    val logs: List<String>
        get() = sshOptions.session?.connectionLogger?.logs.orEmpty().map { it.message }
}
