/*
 * Creates, connects and tears down interactive terminal sessions for SSH, Mosh, local shell,
 * serial and telnet connections, and keeps each one in the session storage service's map under its
 * session id. createTerminalSession picks a transport factory from the connection type, or hands
 * control back to SshOptions prompts for the connection type, host chain or startup snippet
 * variables. The listener callbacks answer those prompts: they store a changed copy of the
 * connection under the same id and call createTerminalSession again. For Mosh, a server command
 * first runs in an exec session, and its reply is parsed into a port and key before the terminal
 * session is built on the main thread. A built session gets a SessionStateListener that updates
 * connection status, notifications, history and events, and teardown goes through
 * removeTerminalSession and deleteTerminalSession.
 */
package com.valmenex.termius.libtermius.wrappers

import analytics.Analytics
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.keyIterator
import builder.SessionBuilder
import chains.ChainsInteractor
import com.valmenex.terminal.sessions.common.base.BaseSession
import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.ProxyOptions
import com.valmenex.termius.libtermius.PtyOptions
import com.valmenex.termius.libtermius.SignRequest
import com.valmenex.termius.libtermius.SshAgentPromptRequest
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptUtils
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import connectionstate.ConnectionStatus
import hostdetails.HistoryEvent
import connection.ConnectionType
import app.util.CoreHolder
import app.di.DependencyContainer
import app.di.ServiceLocator
import emulation.EmulationType
import emulation.SessionProtocol
import events.ConnectionsUpdatedEvent
import events.SessionConnectedEvent
import events.TerminalCloseEvent
import history.HistoryCommandsSaver
import kotlinx.serialization.decodeFromString
import listeners.SessionCreatedListener
import local.LocalTransportFactory
import logging.ExceptionLogger
import mosh.MoshSessionOptions
import mosh.MoshTransportFactory
import notifications.NotificationType
import osmodel.OsModelTypeMapper
import params.SessionParameters
import proxy.Notice
import racelog.RaceLogger
import app.terminal.scheme.TerminalSchemeRegistry
import serial.SerialTransportFactory
import sessions.TerminalSessionEntry
import sessionstate.SessionStateListener
import sessiontype.SessionType
import telnet.TelnetTransportFactory
import terminal.TerminalSession
import timber.log.Timber
import transport.TransportFactory
import java.util.ArrayList
import java.util.HashMap

/**
 * Registers itself as the ChainListener of its ChainsInteractor, but both listener callbacks are
 * empty; host chains are found through the return value of findChainingHost in
 * createTerminalSession.
 */
public class TerminalSessionHelper : SessionHelper<TerminalSessionEntry>(), ChainsInteractor.ChainListener {

    /**
     * Parses startup snippet scripts, counts their variables and decides whether a snippet may
     * run; used both before connecting and once the shell is up.
     */
    private val snippetVariablesInteractor: SnippetScriptUtils
    /**
     * The registry is fetched on first access, with the application context, and its schemes are
     * looked up by the name in SessionParameters each time a session is built.
     */
    private val terminalSchemesRepository: TerminalSchemeRegistry by lazy {
        TerminalSchemeRegistry.getInstance(TermiusApplication.getAppContext())
    }

    /**
     * Shared race log buffer that onConnect and deleteTerminalSession append to. It is lateinit,
     * so it must be assigned before either of them runs, or the access throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var sessionsRaceLogger: StringBuilder

    /**
     * Looks up the host chain configured for a host id; createTerminalSession uses its result to
     * decide whether to prompt for the chain before connecting.
     */
    private val chainsInteractor: ChainsInteractor
    /**
     * Read inside the agent callback to find the newest certificate stored for the SSH key that is
     * being added to the agent.
     */
    internal val certificateDBAdapter: SshCertificateDBAdapter

    /**
     * All collaborators come from the DependencyContainer and TermiusStorage singletons, so those
     * must be ready before this helper is constructed. The ChainsInteractor receives this helper
     * as its listener while construction is still in progress.
     */
    init {
        val hostDbRepository = DependencyContainer.getInstance().hostsRepository
        val gda = DependencyContainer.getInstance().groupDbAdapter
        val cha = DependencyContainer.getInstance().chainHostsDbAdapter
        chainsInteractor = ChainsInteractor(hostDbRepository, gda, cha, this)

        snippetVariablesInteractor = SnippetScriptUtils(TermiusStorage.getInstance())
        certificateDBAdapter = DependencyContainer.getInstance().sshCertificateDBAdapter
    }

    /**
     * Parses the snippet's script structure and counts its variables. A script with two variables
     * gives a count of 2 and returns true; one with no variables returns false.
     */
    private fun checkIsStartupSnippetHasVariables(startupSnippet: SnippetItem): Boolean {
        return snippetVariablesInteractor.run {
            val scriptStructure = startupSnippet.scriptStructure
            val structure = parseScript(scriptStructure)
            countVariables(structure) > 0
        }
    }

    /**
     * The connection's startup snippet runs in the shell once the session has connected. One the
     * user may not run, or whose variables are still open, is left out.
     */
    private fun runStartupSnippet(connection: Connection, session: TerminalSession) {
        // Local connections read the snippet from local properties and every other type reads it
        // from SSH properties. The elvis return covers both a missing properties object and a
        // missing snippet.
        val startupSnippet = if (connection.getType() == ConnectionType.local) {
            connection.getLocalProperties()?.getStartupSnippet()
        } else {
            connection.getSshProperties()?.getStartupSnippet()
        } ?: return
        if (!snippetVariablesInteractor.canRunSnippet(startupSnippet) || checkIsStartupSnippetHasVariables(startupSnippet)) {
            return
        }
        val script = startupSnippet.script
        // The trailing carriage return acts as the Enter key, so the script runs as if typed. A
        // null or empty script sends nothing at all.
        if (!script.isNullOrEmpty()) {
            session.putText(script + "\r")
        }
    }

    /**
     * Applies the emulator settings, attaches the state listener and only then connects. Attaching
     * the listener before connect() means callbacks raised during connection are not lost. The
     * listener closes over sessionId, options and session, so every callback acts on this one
     * entry.
     */
    private fun connectLibTermiusTerminalSession(
        parameters: SessionParameters,
        sessionId: Int,
        sessionCreatedListener: SessionCreatedListener,
        options: SshOptions,
        session: TerminalSession
    ) {
        session.emulator.applySettings(parameters.emulatorSettings)
        val sessionStateListener = object : SessionStateListener {
            // Returns quietly when no active connection is stored under this id, for example when
            // the entry was removed before the connection finished. The status is set to success
            // before anything else.
            override fun onConnect() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(sessionId)
                    ?: return
                activeConnection.setConnectionStatus(ConnectionStatus.success)
                // The heavier connect work does not run here; it is handed to the options as a
                // connect listener, and it clears itself first so it runs at most once per arming.
                // The type checks further down run right away, in this callback.
                options.setConnectListener {
                    options.setConnectListener(null)

                    val sessionManager = SessionManager.getInstance()

                    // The user may have closed the session between connecting and the listener
                    // firing. In that case only a verbose log line is written, and no
                    // notification, snippet or event follows.
                    val isTerminalSessionExists = sessionManager.getTerminalSession(sessionId) != null
                    if (isTerminalSessionExists) {
                        RaceLogger.append(sessionsRaceLogger, TAG, String.format("onConnect session id %d", sessionId))
                        // A connection tied to a stored host shows its notification with the
                        // host's saved OS model type. A local connection with no matching host
                        // record, or with no host id at all, falls back to the android type. All
                        // branches require the session to still be connected.
                        if (activeConnection.getHostId() != null) {
                            val hostId = activeConnection.getHostId()
                            val hostsDBAdapter =
                                DependencyContainer.getInstance().hostsDbAdapter
                            val currentHostDbModel =
                                hostsDBAdapter.getItemByLocalId(hostId!!.toLong()) as HostDBModel?
                            if (session.isConnected && currentHostDbModel != null) {
                                val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                                if (sessionStorageService != null) {
                                    val notificationHelper = sessionStorageService.mNotificationHelper
                                    if (notificationHelper != null) {
                                        notificationHelper.showConnectionNotification(
                                            activeConnection,
                                            sessionId,
                                            currentHostDbModel.osModelType
                                        )
                                    }
                                }

                            } else if (session.isConnected && activeConnection.getType() == ConnectionType.local) {
                                val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                                if (sessionStorageService != null) {
                                    val notificationHelper = sessionStorageService.mNotificationHelper
                                    if (notificationHelper != null) {
                                        notificationHelper.showConnectionNotification(
                                            activeConnection,
                                            sessionId,
                                            OsModelTypeMapper.OsModelType.android
                                        )
                                    }
                                }
                            }
                        } else {
                            if (session.isConnected && activeConnection.getType() == ConnectionType.local) {
                                val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                                if (sessionStorageService != null) {
                                    val notificationHelper = sessionStorageService.mNotificationHelper
                                    if (notificationHelper != null) {
                                        notificationHelper.showConnectionNotification(
                                            activeConnection,
                                            sessionId,
                                            OsModelTypeMapper.OsModelType.android
                                        )
                                    }
                                }
                            }
                        }
                        // The listener hears about the connection before the startup snippet is
                        // typed into the shell, so the UI side is set up first.
                        sessionCreatedListener.onSessionConnected(session)
                        runStartupSnippet(activeConnection, session)
                        RaceLogger.append(sessionsRaceLogger, TAG, String.format("after start session id %d", sessionId))
                        val core = CoreHolder.getCore()
                        // ConnectionsUpdatedEvent is posted before SessionConnectedEvent, so
                        // subscribers see the refreshed connection list before the per-session
                        // event.
                        core.post(ConnectionsUpdatedEvent())
                        core.post(
                            SessionConnectedEvent(
                                SessionType.Terminal,
                                activeConnection,
                                session,
                                sessionId
                            )
                        )
                    } else {
                        Timber.v("DisconnectRace useless onConnect call")
                    }
                }

                // SSH, local and telnet connections report success, get a history record and may
                // trigger a full sync of a shared host. Serial connections only report success and
                // leave no history record. Other types report nothing here.
                if (activeConnection.getType() == ConnectionType.ssh ||
                    activeConnection.getType() == ConnectionType.local ||
                    activeConnection.getType() == ConnectionType.telnet) {
                    options.onSuccess()
                    createHistoryRecord(activeConnection)

                    syncIfHostShared(activeConnection)
                } else if (activeConnection.getType() == ConnectionType.serial) {
                    options.onSuccess()
                }
            }

            // The caller is told first, then the connection is read, and only after that is the
            // entry removed with a finish notification. The read has to come before
            // removeTerminalSession, which deletes the entry from the map.
            override fun onDisconnect() {
                sessionCreatedListener.onSessionDisconnected(session)
                val sessionManager = SessionManager.getInstance()
                val activeConnection = sessionManager.getActiveConnection(sessionId)
                removeTerminalSession(sessionId, true)

                if (activeConnection == null) {
                    return
                }

                // Analytics always records the user-disconnect reason code for this path, together
                // with the connection's uuid and its session log size.
                Analytics.getInstance().trackConnectionClosed(
                    DISCONNECT_REASON_BY_USER,
                    activeConnection.uuid,
                    activeConnection.sessionLogSize
                )

                // A host chain is shared by every connection that carries the same chain session
                // id. It is closed only when the scan finds no active terminal connection that
                // still carries it.
                val connectionSessionHostChainId = activeConnection.getSafeSshProperties().hostChainSessionId

                if (connectionSessionHostChainId != null) {
                    // Check if there is no other SSH connection that will use this host chain
                    var containsAnotherHost = false

                    for (other in sessionManager.activeTerminalConnection) {
                        if (other.getSafeSshProperties().hostChainSessionId == connectionSessionHostChainId) {
                            containsAnotherHost = true
                            break
                        }
                    }

                    if (!containsAnotherHost) {
                        sessionManager.closeHostChainSession(connectionSessionHostChainId)
                    }
                }

                // A disconnect while still connecting is reported to the options as a user cancel.
                // A connection already marked canceled is also flagged canceled on the options
                // before the failure is reported. Connections in any other status report nothing
                // here.
                if (activeConnection.getConnectionStatus() == ConnectionStatus.connecting) {
                    options.onFailed("Canceled by user")
                } else if (activeConnection.getConnectionStatus() == ConnectionStatus.canceled) {
                    options.setCanceled(true)
                    options.onFailed("Canceled by user")
                }
            }

            // Only SSH, local and telnet failures are passed to the options, with the full
            // connection log. Every type with an active connection is marked failed, keeps the
            // last log entry as its error message, and gets a history record. The entry is removed
            // in all cases, with the host chain the attempt went through once no other connection
            // uses it, and the caller then receives the exit status.
            override fun onFailed(status: Int, exitStatus: Int, errorMessage: String) {
                val activeConnection = SessionManager.getInstance().getActiveConnection(sessionId)
                if (activeConnection != null) {
                    if (activeConnection.getType() == ConnectionType.ssh ||
                        activeConnection.getType() == ConnectionType.local ||
                        activeConnection.getType() == ConnectionType.telnet) {
                        options.onFailed(LoggingUtils.Formatting.formatEntries(session.connectionLogger.logs))
                    }

                    activeConnection.setConnectionStatus(ConnectionStatus.failed)
                    activeConnection.setErrorMessage(LoggingUtils.Formatting.formatEntry(session.connectionLogger.lastEntry))
                    createHistoryRecord(activeConnection)
                }
                removeTerminalSession(sessionId, true)
                activeConnection?.getSafeSshProperties()?.hostChainSessionId?.let { chainId ->
                    val sessionManager = SessionManager.getInstance()
                    if (sessionManager.activeTerminalConnection.none { it.getSafeSshProperties().hostChainSessionId == chainId }) {
                        sessionManager.closeHostChainSession(chainId)
                    }
                }

                sessionCreatedListener.onSessionConnectFailed(exitStatus)
            }

            // Nothing happens for connections that use Mosh. Otherwise the OS type is saved on the
            // connection first, and telnet and Mosh protocol sessions stop there. The rest
            // refreshes the notification icon, writes the OS type back to the host record, and
            // stores the parsed history commands.
            override fun onMetadataUpdate() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(sessionId)
                if (activeConnection != null) {
                    if (!activeConnection.getSafeSshProperties().isUseMosh()) {
                        activeConnection.setOsModelType(OsModelTypeMapper.map(session.osType))
                        if (session.protocol == SessionProtocol.Telnet ||
                            session.protocol == SessionProtocol.MOSH) {
                            return
                        }

                        val osType = session.osType
                        if (session.isConnected) {
                            val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                            if (sessionStorageService != null) {
                                val notificationHelper = sessionStorageService.mNotificationHelper
                                if (notificationHelper != null) {
                                    notificationHelper.showConnectionNotification(
                                            activeConnection,
                                            sessionId,
                                            OsModelTypeMapper.map(osType)
                                    )
                                }
                            }
                            // The session is marked as having notified its OS type only when it is
                            // connected and the notification step was reached.
                            session.markOsTypeNotified()
                        }
                        if (activeConnection.getHostId() != null) {
                            // When the host record cannot be found the method returns here, so the
                            // history command steps below are skipped too.
                            val hostDBModel =
                                DependencyContainer.getInstance().hostsDbAdapter
                                    .getItemByLocalId(activeConnection.getHostId().toLong()) as HostDBModel?
                                    ?: return
                            hostDBModel.osModelType = OsModelTypeMapper.map(session.osType)

                            // Unshared hosts are always pushed through the hosts API adapter.
                            // Shared hosts are pushed only when storage says shared hosts may be
                            // edited; otherwise the changed OS type stays on the in-memory model
                            // only.
                            if (!hostDBModel.isShared) {
                                DependencyContainer.getInstance().getHostsApiAdapter(DependencyContainer.getInstance().syncServiceHelper).putItem(hostDBModel)
                            } else if (TermiusStorage.getInstance().canEditSharedHosts()) {
                                DependencyContainer.getInstance().getHostsApiAdapter(DependencyContainer.getInstance().syncServiceHelper).putItem(hostDBModel)
                            }
                        }
                        activeConnection.setHistoryCommands(session.historyCommands)
                        // The same history command list is kept on the connection and handed to
                        // HistoryCommandsSaver, which runs on a new thread so the callback does
                        // not wait for the save.
                        Thread(HistoryCommandsSaver(session.historyCommands)).start()
                    }
                }
            }

            // Pause and resume only toggle the session's paused flag and post the same Mosh
            // pause/resume event type, which carries no arguments here.
            override fun onPause() {
                session.setPaused(true)
                val core = CoreHolder.getCore()
                core.post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
            }

            override fun onResume() {
                session.setPaused(false)
                val core = CoreHolder.getCore()
                core.post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
            }
        }
        session.setOnSessionStateChangedListener(sessionStateListener)
        session.connect()
    }

    /**
     * Called when a connection succeeds or fails. It posts a last-connection record built from the
     * connection to the history API adapter and increments the stored connections counter.
     */
    internal fun createHistoryRecord(activeConnection: ActiveConnection) {
        DependencyContainer.getInstance().historyApiAdapter
            .postItem(LastConnectionDbModel(activeConnection))
        TermiusStorage.getInstance().increaseConnectionsCounter()
    }

    /**
     * Builds the Mosh terminal session from the port and key that the server reply supplied. It is
     * reached only from execStartMoshServerCheck, on the main looper. Unlike the SSH shell path,
     * it does not set a host chain logger and does not store the session on the options.
     */
    private fun createMoshTerminalSession(
        sessionOptions: TransportFactory,
        sessionId: Int,
        parameters: SessionParameters,
        connection: Connection,
        options: SshOptions,
        sessionCreatedListener: SessionCreatedListener
    ) {
        val terminalSchemesHolder = terminalSchemesRepository
        val colorScheme = terminalSchemesHolder.findScheme(parameters.colorSchemeName)
        val sessionBuilder = SessionBuilder(
            sessionId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.rows,
            parameters.columns,
            parameters.widthPixels,
            parameters.heightPixels,
            colorScheme,
            sessionOptions
        )

        // A null or empty charset on the connection falls back to UTF-8.
        sessionBuilder.setCharset(if (TextUtils.isEmpty(connection.getCharset())) "UTF-8" else connection.getCharset())
        // The emulation type is lowercased before lookup, so "XTERM-256COLOR" and "xterm-256color"
        // resolve to the same type.
        sessionBuilder.setEmulationType(EmulationType.fromString(parameters.emulationType.lowercase()))
        sessionBuilder.setScrollbackSize(parameters.scrollbackSize)
        sessionBuilder.setInteractive(true)

        var session: TerminalSession? = null
        // If the builder throws, SSH connections get a localized failure on the options, the
        // caller gets exit code 0 and the exception is logged. The session stays null, so no
        // connect is attempted.
        try {
            session = sessionBuilder.create() as TerminalSession
        } catch (e: Exception) {
            Timber.w(e)
            if (connection.getType() == ConnectionType.ssh) {
                options.onFailed(
                    TermiusApplication.getAppContext().getString(R.string.failed_on_create_terminal_session)
                )
            }
            sessionCreatedListener.onSessionConnectFailed(0)
            ExceptionLogger.log(e)
        }

        if (session != null) {
            connectLibTermiusTerminalSession(parameters, sessionId, sessionCreatedListener, options, session)
        }
    }

    /**
     * Despite the name, every non-Mosh connection type ends here. The transport factory chosen in
     * createTerminalSession decides whether the session is SSH, local, serial or telnet.
     */
    private fun createSshShellTerminalSession(
        sessionOptions: TransportFactory,
        sessionId: Int,
        parameters: SessionParameters,
        connection: Connection,
        options: SshOptions,
        sessionCreatedListener: SessionCreatedListener
    ) {
        val terminalSchemesHolder = terminalSchemesRepository
        val colorScheme = terminalSchemesHolder.findScheme(parameters.colorSchemeName)
        val sessionBuilder = SessionBuilder(
            sessionId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.rows,
            parameters.columns,
            parameters.widthPixels,
            parameters.heightPixels,
            colorScheme,
            sessionOptions
        )

        sessionBuilder.setCharset(if (TextUtils.isEmpty(connection.getCharset())) "UTF-8" else connection.getCharset())
        sessionBuilder.setEmulationType(EmulationType.fromString(parameters.emulationType.lowercase()))
        sessionBuilder.setScrollbackSize(parameters.scrollbackSize)
        sessionBuilder.setInteractive(true)

        var session: TerminalSession? = null
        try {
            session = sessionBuilder.create() as TerminalSession
        } catch (e: Exception) {
            if (connection.getType() == ConnectionType.ssh) {
                options.onFailed(
                    TermiusApplication.getAppContext().getString(R.string.failed_on_create_terminal_session)
                )
            }
            sessionCreatedListener.onSessionConnectFailed(0)
            ExceptionLogger.log(e)
        }

        if (session != null) {
            this.maybeSetHostChainLogger(connection, session)
            // The options keep the first session they were given. A session built later with the
            // same options does not replace it.
            if (options.getSession() == null) {
                options.setSession(session)
            }

            connectLibTermiusTerminalSession(parameters, sessionId, sessionCreatedListener, options, session)
        }
    }

    /**
     * Removes the entry from the storage map and tells the queue about the disconnect when no
     * connection flow is active. The closed notification is sent only on request.
     * notifyConnectionsChanged runs even when the storage service is missing.
     */
    private fun deleteTerminalSession(sessionId: Int, shouldSendFinishNotification: Boolean) {
        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (sessionStorageService != null) {
            sessionStorageService.mTerminalSessions.delete(sessionId)
            if (!ServiceLocator.getConnectionFlowManager().isActive()) {
                NewConnectionFlowQueue.onDisconnectTerminalSession(sessionId)
            }
            val mSessionManagerString = SessionManager.getInstance().sessionStorageServiceString
            RaceLogger.append(
                sessionsRaceLogger,
                TAG,
                String.format("delete session id %d in %s", sessionId, mSessionManagerString)
            )
            if (shouldSendFinishNotification) {
                sessionStorageService.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
            }
        }
        notifyConnectionsChanged()
    }

    /**
     * Starts Mosh by running the server command in an exec session under the same session id. The
     * reply goes to execStartMoshServerCheck. An exec status of 2 is treated as failure: the error
     * log is read before the entry is removed, and it is then reported to the options.
     */
    private fun execStartMoshServer(connection: Connection, parameters: SessionParameters, sessionId: Int, sessionCreatedListener: SessionCreatedListener, options: SshOptions) {
        // A null or empty custom command falls back to MOSH_SERVER_COMMAND_DEFAULT.
        val moshServerCommand = if (TextUtils.isEmpty(connection.getSafeSshProperties().moshServerCommand))
            MOSH_SERVER_COMMAND_DEFAULT
        else
            connection.getSafeSshProperties().moshServerCommand
        val startMoshExecCommand = StartMoshExecCommand(moshServerCommand, true,
            { response -> execStartMoshServerCheck(sessionId, options, connection, parameters, sessionCreatedListener, response) },
            { execStatus: Int, _: Int, _: String ->
                if (execStatus == 2) {
                    val errorLog = getMoshCommandErrorLog(sessionId)
                    removeTerminalSession(sessionId, false)
                    options.onFailed(errorLog)
                }
            })
        val sessionOptions = MoshSessionOptions()
        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        val terminalSchemesHolder = terminalSchemesRepository
        val colorScheme = terminalSchemesHolder.findScheme(parameters.colorSchemeName)
        val sessionBuilder = SessionBuilder(sessionId, sessionStorageService,
            parameters.rows,
            parameters.columns,
            parameters.widthPixels,
            parameters.heightPixels,
            colorScheme,
            sessionOptions)

        sessionBuilder.setEmulationType(EmulationType.fromString(parameters.emulationType.lowercase()))
        sessionBuilder.setScrollbackSize(parameters.scrollbackSize)

        try {
            sessionBuilder.create()
        } catch (ignored: Exception) {
        }

        // The wrapper listener forwards only connect failures to the caller. Connected and
        // disconnected events of the exec session are only logged, because the caller's terminal
        // session is created later from the server reply.
        SessionManager.getInstance().execSessionHelper.createExecSession(connection, startMoshExecCommand, sessionId, object : SessionCreatedListener {
            override fun onSessionConnectFailed(code: Int) {
                Timber.d("Void onSessionConnectFailed $code")
                sessionCreatedListener.onSessionConnectFailed(code)
            }

            override fun onSessionConnected(session: BaseSession?) {
                Timber.d("Void onSessionConnected $session")
            }

            override fun onSessionDisconnected(session: BaseSession?) {
                Timber.d("Void onSessionDisconnected")
            }
        }, parameters)

    }

    /**
     * Parses the server reply. It is trimmed of spaces and control characters and split on
     * whitespace, and must give exactly four tokens: MOSH, CONNECT, a digits-only port and a
     * 22-character key. For example "MOSH CONNECT 60001 abcdefghijklmnopqrstuv" passes. Any other
     * token count, such as extra output before the MOSH line, fails the check. On failure the
     * entry is removed without a finish notification, the options get the error log, and false is
     * returned.
     */
    private fun execStartMoshServerCheck(sessionId: Int, options: SshOptions, connection: Connection, parameters: SessionParameters, sessionCreatedListener: SessionCreatedListener, response: String?): Boolean {
        if (!TextUtils.isEmpty(response)) {
            val trimStr = response!!.trim { it <= ' ' }
            val items = trimStr.split(Regex("\\s+")).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (items.size == COMMAND_MOSH_SPLIT_SIZE) {
                val moshCommand = items[COMMAND_MOSH_POSITION]
                val connectCommand = items[COMMAND_CONNECT_POSITION]
                if (moshCommand == MOSH_COMMAND && connectCommand == CONNECT_COMMAND) {
                    val port = items[COMMAND_PORT_POSITION]
                    val key = items[COMMAND_KEY_POSITION]
                    Timber.d("---Kim: Mosh port: $port")
                    if (TextUtils.isDigitsOnly(port) && key.length == COMMAND_KEY_LENGTH) {
                        // The terminal session is created later on the main looper, so true is
                        // returned before the Mosh session exists. Failures in building it are
                        // reported by createMoshTerminalSession itself.
                        Handler(Looper.getMainLooper()).post {
                            createMoshTerminalSession(MoshTransportFactory(connection.getHost(), port, key), sessionId, parameters, connection, options, sessionCreatedListener)
                        }
                        return true
                    }
                }
            }
        }
        val errorLog = getMoshCommandErrorLog(sessionId)
        removeTerminalSession(sessionId, false)
        options.onFailed(errorLog)
        return false
    }

    /**
     * requireRequest throws IllegalStateException when no connection flow request is open; that
     * case is swallowed and nothing is reported. An open request gets the localized failure on its
     * SSH options.
     */
    private fun failConnectionFlowRequestIfOpened() {
        val requestHolder = ServiceLocator.getConnectionFlowManager().getRequestHolder()
        var connectionsFlowRequest: InfoActivityRequest? = null
        try {
            connectionsFlowRequest = requestHolder.requireRequest()
        } catch (ignored: IllegalStateException) { }

        if (connectionsFlowRequest != null) {
            connectionsFlowRequest
                .sshOptions
                    .onFailed(TermiusApplication.getAppContext().getString(R.string.failed_on_create_terminal_session))
        }
    }

    /**
     * Unlike disconnectTerminalSession, the entry is removed right after disconnect, whether or
     * not disconnect throws, instead of waiting for the onDisconnect callback. Exec sessions under
     * the id are handled first and disconnected without checking whether a disconnect already
     * started. A terminal session that is already disconnecting is cleaned up inline, and a close
     * event is posted.
     */
    private fun forceDisconnectTerminalSession(sessionId: Int) {
        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (sessionStorageService != null) {
            val execSession = sessionStorageService.execSessions[sessionId]
            if (execSession != null) {
                try {
                    execSession.disconnect()
                    removeTerminalSession(sessionId, true)
                } catch (e: Exception) {
                    Timber.w(e)
                    removeTerminalSession(sessionId, true)
                }
            } else {
                val entry = sessionStorageService.mTerminalSessions[sessionId]
                if (entry != null) {
                    val session = entry.session
                    val connection = entry.activeConnection
                    if (session != null && !session.isDisconnectStarted) {
                        try {
                            session.disconnect()
                            removeTerminalSession(sessionId, true)
                        } catch (e: Exception) {
                            Timber.w(e)
                            removeTerminalSession(sessionId, true)
                        }
                    } else {
                        if (connection != null) {
                            CoreHolder.getCore().post(HistoryEvent())
                            val notificationHelper = sessionStorageService.mNotificationHelper
                            if (notificationHelper != null) {
                                notificationHelper.removeConnectionNotification(connection, sessionId)
                            }
                            DependencyContainer.getInstance().syncServiceHelper.startHistorySend()
                        }
                        session?.disconnect()
                        deleteTerminalSession(sessionId, true)
                        val core = CoreHolder.getCore()
                        core.post(TerminalCloseEvent(SessionType.Terminal, sessionId))
                    }
                }
            }
        }
    }

    /**
     * Environment variables are stored as a JSON object of string to string, for example
     * {"LANG":"C"}. Null or blank text gives an empty map. kotlinx SerializationException extends
     * IllegalArgumentException, so malformed JSON is logged and also gives an empty map.
     */
    private fun getEnvVariablesMap(properties: SshProperties): Map<String, String> {
        val environmentVariables = properties.environmentVariables
        if (environmentVariables == null || environmentVariables.isBlank()) {
            return HashMap()
        }
        return try {
            val builder = ServiceLocator.jsonConfig
            builder.decodeFromString<Map<String, String>>(environmentVariables)
        } catch (e: IllegalArgumentException) {
            ExceptionLogger.log(e)
            HashMap()
        }
    }

    private fun isLocalOrSerialConnection(activeConnection: ActiveConnection): Boolean {
        return activeConnection.getType() == ConnectionType.local ||
                activeConnection.getType() == ConnectionType.serial
    }

    /**
     * A full sync starts only when the connection has a host id, the stored host exists and is
     * shared, and sync is enabled.
     */
    internal fun syncIfHostShared(activeConnection: ActiveConnection) {
        val hostId = activeConnection.getHostId()
        if (hostId != null) {
            val hostsDBAdapter = DependencyContainer.getInstance().hostsDbAdapter
            val currentHostDbModel = hostsDBAdapter.getItemByLocalId(hostId.toLong()) as HostDBModel?

            if (currentHostDbModel != null && currentHostDbModel.isShared &&
                TermiusStorage.getInstance().isSyncEnabled()) {
                DependencyContainer.getInstance().syncServiceHelper.startFullSync()
            }
        }
    }

    /**
     * Disconnecting SSH and Telnet sessions that use network that has become unavailable.
     */
    fun closeAllRemoteTerminalSessions(network: String) {
        try {
            val sessionStorageService = SessionManager.getInstance().mSessionStorageService
            if (sessionStorageService != null) {
                if (sessionStorageService.mTerminalSessions.size() == 0) {
                    return
                }
                // The keys are copied before any disconnect, because
                // forceDisconnectTerminalSession deletes entries and that would shift the map's
                // indices during the loop.
                val keys = IntArray(sessionStorageService.mTerminalSessions.size())
                for (i in keys.indices) {
                    keys[i] = sessionStorageService.mTerminalSessions.keyAt(i)
                }
                for (i in keys.indices) {
                    val key = keys[i]
                    val terminalSession = sessionStorageService.mTerminalSessions[key]
                    val activeConnection = terminalSession?.activeConnection
                    var connectionProtocol: String? = null
                    if (terminalSession != null && terminalSession.session != null) {
                        connectionProtocol =
                            terminalSession.session!!.network
                    }
                    // A session is closed only when its reported network equals the given one and
                    // the connection is neither local, serial nor Mosh. An entry whose session is
                    // null has a null protocol and never matches.
                    if (    activeConnection != null &&
                            connectionProtocol == network &&
                            !isLocalOrSerialConnection(activeConnection) &&
                            !activeConnection.getSafeSshProperties().isUseMosh) {
                        forceDisconnectTerminalSession(key)
                    }
                }
                // The closed notification, the connections-changed notice and HistoryEvent are
                // sent after the loop even when no session matched. Any exception in the method is
                // logged and not rethrown.
                sessionStorageService.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
                notifyConnectionsChanged()
                CoreHolder.getCore().post(HistoryEvent())
            }
        } catch (e: Exception) {
            ExceptionLogger.log(e)
        }
    }

    override fun onChainFound(chainingHost: ChainingHost) {

    }

    override fun onChainDidNotSet() {

    }

    /**
     * Entry point, re-entered by every listener callback after a prompt is answered; the id stays
     * the same except on retry. isOnlySnippet skips the SSH startup snippet variable prompt. With
     * no storage service it returns without telling the listener.
     */
    fun createTerminalSession(connection: Connection,
                                      parameters: SessionParameters,
                                      id: Int,
                                      onSessionCreatedListener: SessionCreatedListener,
                                      isOnlySnippet: Boolean) {
        // Every callback except onCancel and onRetry needs the storage service. Without it they
        // fall back to onCancel. With it they store the changed connection under the current id
        // and start again.
        val sshConnectListener = object : SshOptions.LibTermiusResultListener {

            override
            // Marks the connection canceled, reports exit code 0, disconnects the id and posts
            // HistoryEvent. The canceled status makes a later onDisconnect flag the options as
            // canceled.
            fun onCancel() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(id)
                activeConnection?.setConnectionStatus(ConnectionStatus.canceled)
                onSessionCreatedListener.onSessionConnectFailed(0)
                disconnectTerminalSession(id)
                CoreHolder.getCore().post(HistoryEvent())
            }

            override
            fun onSetIdentity(identity: Identity) {
                val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                if (sessionStorageService != null) {
                    // The cloned connection is used as is when it is already an ActiveConnection,
                    // and wrapped otherwise.
                    val clonedConnection = getClonedConnection(identity, connection)
                    val activeConnection = clonedConnection as? ActiveConnection ?: ActiveConnection(clonedConnection)

                    sessionStorageService.updateActiveConnection(id, activeConnection)
                    createTerminalSession(activeConnection, parameters, id, onSessionCreatedListener,
                        isOnlySnippet)
                } else {
                    onCancel()
                }
            }

            override
            fun onSetPassphrase(passphrase: String) {
                val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                if (sessionStorageService != null) {
                    // The passphrase is set on the SSH key of a cloned connection. A connection
                    // without an SSH key is canceled instead.
                    val cloneActiveConnection = ActiveConnection(connection.cloneConnection())
                    val key = cloneActiveConnection.getSafeSshProperties().sshKey
                    if (key != null) {
                        key.passphrase = passphrase
                        sessionStorageService.updateActiveConnection(id, cloneActiveConnection)
                        createTerminalSession(cloneActiveConnection, parameters, id, onSessionCreatedListener,
                            isOnlySnippet)
                    } else {
                        onCancel()
                    }
                } else {
                    onCancel()
                }
            }

            override
            // Once the chain is up, the connection is rewritten to connect to localHostAddress on
            // the chain's local port, for example 40022. The original host and its port, for
            // example "22", are kept as meta values. onRetry uses these to restore the real
            // address, and the chain id stops createTerminalSession from prompting for the chain
            // again.
            fun onChainConnected(hostChainSessionId: Int?, localPort: Int) {
                val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                if (sessionStorageService != null) {
                    val cloneActiveConnection = ActiveConnection(connection.cloneConnection())
                    cloneActiveConnection.getSafeSshProperties().setHostChainSessionId(hostChainSessionId)
                    cloneActiveConnection.setHost(localHostAddress)
                    cloneActiveConnection.getSafeSshProperties().setPort(localPort)
                    cloneActiveConnection.setMetaHostAddress(connection.getHost())
                    cloneActiveConnection.setMetaPort(connection.getSafeSshProperties().getPort().toString())
                    sessionStorageService.updateActiveConnection(id, cloneActiveConnection)
                    createTerminalSession(cloneActiveConnection, parameters, id, onSessionCreatedListener,
                        isOnlySnippet)
                } else {
                    onCancel()
                }
            }

            // A retry allocates a fresh terminal session id and does not reuse the current one; it
            // connects the connection kept under that id, so the copies made on the way keep the
            // new id. One that went through a host chain, which may have closed when it failed, starts over
            // at its real host and port and opens the chain again.
            override fun onRetry(chainedSessionId: Int?) {
                val sessionManager = SessionManager.getInstance()
                val sessionId = sessionManager.allocateNextTerminalSessionId(chainedSessionId, connection)
                val retried = sessionManager.getActiveConnection(sessionId) ?: return
                val chained = connection as? ActiveConnection
                if (chainedSessionId == null && chained?.metaHostAddress != null) {
                    retried.setHost(chained.metaHostAddress)
                    // The meta port is stored as text. A value that is not a number becomes a null
                    // port.
                    retried.getSafeSshProperties().setPort(chained.metaPort?.toIntOrNull())
                    retried.getSafeSshProperties().setHostChainSessionId(null)
                }
                createTerminalSession(retried, parameters, sessionId, onSessionCreatedListener,
                    isOnlySnippet)
            }

            override
            // Unlike the other callbacks, this one wraps connection in an ActiveConnection without
            // calling cloneConnection. updateConnectionByType then applies the chosen type, port,
            // local flag and snippet variables before the restart.
            fun onConnectionTypeSelected(connectionType: ConnectionType,
                                         port: Int,
                                         isLocal: Boolean,
                                         startupSnippetVariablesMap: String?) {
                val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                if (sessionStorageService != null) {
                    val cloneActiveConnection = ActiveConnection(connection)
                    updateConnectionByType(
                        cloneActiveConnection,
                        connectionType,
                        port,
                        isLocal,
                        startupSnippetVariablesMap
                    )
                    sessionStorageService.updateActiveConnection(id, cloneActiveConnection)
                    createTerminalSession(cloneActiveConnection, parameters, id, onSessionCreatedListener,
                        isOnlySnippet)
                } else {
                    onCancel()
                }
            }

            override fun onStartupSnippetVariablesChanged() {
                val sessionStorageService = SessionManager.getInstance().mSessionStorageService
                if (sessionStorageService != null) {
                    // Requires connection to be an ActiveConnection; the cast throws
                    // ClassCastException otherwise. The connection is stored and reused as is,
                    // presumably with its snippet variables already updated.
                    sessionStorageService.updateActiveConnection(id, connection as ActiveConnection)
                    createTerminalSession(connection, parameters, id, onSessionCreatedListener,
                        isOnlySnippet)
                } else {
                    onCancel()
                }
            }
        }

        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (sessionStorageService == null) {
            return
        }

        // A new SshOptions is built on every call, including each re-entry, so state on earlier
        // options does not carry over.
        val sshOptions = SshOptions(connection, sshConnectListener, id, true)
        sshOptions.setKeepAliveInterval(parameters.keepAliveInterval)
        sshOptions.setKeepAliveWantReply(parameters.keepAliveWantReply)
        // Users without pro lose agent forwarding and the proxy. This is written into the passed
        // connection's own properties, not a copy.
        val canUseAgent = TermiusStorage.getInstance().isProUser()

        if (!canUseAgent) {
            connection.getSafeSshProperties().setUseAgentForwarding(false)
            connection.getSafeSshProperties().setProxy(null)
        }

        val sessionOptions: TransportFactory
        when (connection.getType()) {
            // An unset, none or dual SSH/telnet type prompts the user to choose. The answer comes
            // back through onConnectionTypeSelected.
            null, ConnectionType.none, ConnectionType.both_ssh_telnet -> {
                sshOptions.onPromptConnectionType()
                return
            }
            ConnectionType.ssh -> {
                // The host chain prompt appears only when the address is valid, the user is pro,
                // no chain session id is set yet, the connection has a host id, and the found
                // chain has at least one host. After onChainConnected sets the chain id, the
                // re-entry skips this prompt.
                val validateAddress = validateAddress(connection, sshOptions)
                val sshProperties = connection.getSafeSshProperties()

                // Force hosts list selection
                if (    validateAddress
                        && TermiusStorage.getInstance().isProUser()
                        && sshProperties.getHostChainSessionId() == null
                        && connection.getHostId() != null) {
                    val host = chainsInteractor.findChainingHost(connection.getHostId()!!.toLong(), false)
                    if (host != null && host.hostList.isNotEmpty()) {
                        sshOptions.onPromptHostChain(host)
                        return
                    }
                }

                // A proxy maps to numeric types: null or http gives 1, socks4 gives 2 and socks
                // gives 3. A proxy identity supplies the username and password.
                if (validateAddress && validateLibTermiusConnection(connection, sshOptions)) {
                    val proxyProperties = connection.getSafeSshProperties().getProxy()
                    if (proxyProperties != null) {
                        val options = ProxyOptions()
                        options.setHost(proxyProperties.host)
                        options.setPort(proxyProperties.getPort())
                        val identity = proxyProperties.identity
                        if (identity != null) {
                            options.setUsername(identity.username)
                            options.setPassword(identity.password)
                        }
                        options.setType(when (proxyProperties.type) {
                            null, Notice.http -> 1
                            Notice.socks -> 3
                            Notice.socks4 -> 2
                        })

                        sshOptions.setProxyOptions(options)
                    }
                    // Mosh leaves here, after the proxy options are already on sshOptions, and
                    // continues through the exec session path instead of a shell transport.
                    if (sshProperties.isUseMosh()) {
                        execStartMoshServer(connection, parameters, id, onSessionCreatedListener, sshOptions)
                        return
                    }
                    val shellOptions = ShellTransportCreator(sshOptions)
                    shellOptions.setEnvVariables(getEnvVariablesMap(sshProperties))
                    shellOptions.setCanGetOsType(parameters.canGetOsType)
                    shellOptions.setCanParseHistory(parameters.canParseHistory)
                    val ptyOptions = PtyOptions(parameters.emulationType, parameters.columns, parameters.rows)
                    shellOptions.setPtyOptions(ptyOptions)
                    // Pro users also get the environment variables on the SSH options and agent
                    // options. Agent forwarding defaults to off when the property is null.
                    if (TermiusStorage.getInstance().isProUser()) {
                        sshOptions.setEnvironmentVariables(getEnvVariablesMap(sshProperties))
                        val useAgentForwarding = sshProperties.isUseAgentForwarding() ?: false
                        shellOptions.let {
                            it.setAgentOptions(object : AgentOptions(useAgentForwarding, sessionStorageService.sshAgentStorage) {
                                override
                                // Runs only when the agent started. A key is added when its
                                // private key is not empty and is either unencrypted or opened by
                                // the stored passphrase. The newest certificate, by updatedAtTime,
                                // supplies the public key; otherwise the key's own or the
                                // PuTTY-converted public key is used. PuTTY keys are converted
                                // first and added without a passphrase. A key with only a public
                                // key and a biometric alias is added without a private key.
                                fun onComplete(isAgentStarted: Boolean) {
                                    if (isAgentStarted) {
                                        val sshKey = connection.getSafeSshProperties().getSshKey()
                                        if (sshKey != null) {
                                            val isPrivateKeyBlank = sshKey.privateKey.isNullOrEmpty()
                                            if (!isPrivateKeyBlank && (!Keygen.checkPrivateKeyEncrypted(sshKey.getPrivateKey()) ||
                                                        Keygen.checkPrivateKeyEncryptedWithPassword(sshKey.getPrivateKey(), sshKey.passphrase))) {
                                                var publicKey: String? = null
                                                val cert = this@TerminalSessionHelper.certificateDBAdapter.getCertificatesBySshKeyId(sshKey.idInDatabase)
                                                        .maxByOrNull { x -> x.updatedAtTime }

                                                cert?.let { publicKey = cert.material }
                                                if (Keygen.checkPrivateKeyIsPuttyKey(sshKey.privateKey)) {
                                                    val convertedSshKey =
                                                        Keygen.generateSshKeyFromPuttyKey(
                                                                sshKey.privateKey,
                                                                sshKey.passphrase,
                                                                false)
                                                    if (publicKey.isNullOrEmpty()) {
                                                        publicKey = convertedSshKey.publicKey
                                                    }

                                                    sessionStorageService.sshAgentStorage
                                                            .addKey(publicKey,
                                                                    convertedSshKey.privateKey,
                                                                    null)
                                                } else {
                                                    if (publicKey.isNullOrEmpty()) {
                                                        publicKey = sshKey.publicKey
                                                    }

                                                    sessionStorageService.sshAgentStorage
                                                            .addKey(publicKey,
                                                                    sshKey.privateKey,
                                                                    sshKey.passphrase)
                                                }
                                            } else if (!sshKey.publicKey.isNullOrEmpty()
                                                && sshKey.biometricAlias != null) {
                                                sessionStorageService.sshAgentStorage
                                                        .addKey(sshKey.publicKey, null, null)
                                            }
                                        }
                                    }
                                }

                                override fun onPrompt(sshAgentPromptRequest: SshAgentPromptRequest) {
                                    // Every agent prompt is accepted with no user interaction.
                                    sshAgentPromptRequest.accept()
                                }

                                override fun onSignRequest(signRequest: SignRequest) {
                                    // Sign requests go to the SSH options, which handle them
                                    // outside this helper.
                                    sshOptions.onSignRequest(signRequest)
                                }
                            })
                        }
                    }
                    shellOptions.setProxy(sshProperties.proxy)
                    sessionOptions = shellOptions

                    // On a normal connect, a runnable startup snippet that has variables stops the
                    // connect with a prompt. The answer comes back through
                    // onStartupSnippetVariablesChanged. runStartupSnippet skips snippets with
                    // variables in any case.
                    if (!isOnlySnippet) {
                        val startupSnippetItem = sshProperties.getStartupSnippet()
                        if (startupSnippetItem != null && snippetVariablesInteractor.canRunSnippet(startupSnippetItem)) {
                            val isStartupSnippetHasVariables = checkIsStartupSnippetHasVariables(startupSnippetItem)
                            if (isStartupSnippetHasVariables) {
                                sshOptions.onPromptStartupSnippetVariablesRestricted()
                                return
                            }
                        }
                    }
                }
                else {
                    // An invalid address or connection only reports exit code 0. Nothing is built
                    // and the options are not told here.
                    onSessionCreatedListener.onSessionConnectFailed(0)
                    return
                }
            }
            ConnectionType.local -> {
                // A connection without local properties gets a default shell path.
                val localProperties = connection.getLocalProperties() ?: LocalProperties("/system/bin/sh")
                val startupSnippet = localProperties.getStartupSnippet()

                // The local variable check applies only when storage reports the startup snippet
                // restriction, and unlike SSH it does not ask canRunSnippet first.
                if (startupSnippet != null && TermiusStorage.getInstance().hasStartupSnippetRestriction()) {
                    val isStartupSnippetHasVariables = checkIsStartupSnippetHasVariables(startupSnippet)
                    if (isStartupSnippetHasVariables) {
                        sshOptions.onPromptStartupSnippetVariablesRestricted()
                        return
                    }
                }
                sessionOptions = LocalTransportFactory(localProperties.localPath)
            }
            ConnectionType.serial -> {
                // A serial connection without serial properties throws IllegalArgumentException
                // out of createTerminalSession.
                val serialProperties = connection.getSerialProperties() ?: throw IllegalArgumentException()
                sessionOptions = SerialTransportFactory(serialProperties)
            }
            ConnectionType.telnet -> {
                val telnetProperties: ConnectionRemoteProperties = connection.getSafeTelnetProperties()
                val identity = telnetProperties.getIdentity()
                // Empty usernames and passwords become null, so the telnet transport receives
                // either a value or null, never an empty string.
                val username = if (identity != null && !TextUtils.isEmpty(identity.getUsername())) {
                    identity.getUsername()
                } else null
                val password = if (identity != null && !TextUtils.isEmpty(identity.getPassword())) {
                    identity.getPassword()
                } else null
                val host = connection.getHost()
                // A telnet connection without a port uses 23.
                val port = telnetProperties.getPort() ?: 23
                val encoding = parameters.emulationType.lowercase()
                val options = TelnetOptions(username, password, host, port, encoding)
                sessionOptions = TelnetTransportFactory(options)
            }
        }

        // Every branch that did not return ends here with its transport factory.
        createSshShellTerminalSession(sessionOptions, id, parameters, connection, sshOptions, onSessionCreatedListener)
    }

    /**
     * The keys are copied into a list before any disconnect, because disconnects remove entries.
     * HistoryEvent and the history send happen only when there was at least one session. Without a
     * storage service, an open connection flow request is failed instead. Exceptions are logged.
     */
    fun disconnectAllTerminalSessions() {
        try {
            val sessionStorageService = SessionManager.getInstance().mSessionStorageService
            if (sessionStorageService != null) {
                if (sessionStorageService.mTerminalSessions.size() != 0) {
                    val keys = sessionStorageService.mTerminalSessions.keyIterator().asSequence().toList()
                    keys.forEach(this::disconnectTerminalSession)
                    CoreHolder.getCore().post(HistoryEvent())
                    // Try to send user history to server when all sessions disconnected
                    DependencyContainer.getInstance().syncServiceHelper.startHistorySend()
                }
            } else failConnectionFlowRequestIfOpened()
        } catch (e: Exception) {
            Timber.w(e)
        }
    }

    /**
     * Collects the entries whose host id equals the given connection's id, then disconnects each
     * one. Connections still connecting are first marked canceled, so their onDisconnect flags the
     * options as canceled and reports "Canceled by user".
     */
    fun disconnectTerminalSession(connection: Connection) {
        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (sessionStorageService != null) {
            val hostConnections = java.util.ArrayList<ActiveConnection>(sessionStorageService.mTerminalSessions.size())
            for (i in 0 until sessionStorageService.mTerminalSessions.size()) {
                val key = sessionStorageService.mTerminalSessions.keyAt(i)
                val activeConnection = sessionStorageService.mTerminalSessions[key].activeConnection
                if (activeConnection?.getHostId() != null) {
                    if (activeConnection.getHostId() == connection.getId()) {
                        hostConnections.add(activeConnection)
                    }
                }
            }

            for (activeConnection in hostConnections) {
                if (activeConnection.getConnectionStatus() == ConnectionStatus.connecting) {
                    activeConnection.setConnectionStatus(ConnectionStatus.canceled)
                }
                disconnectTerminalSession(activeConnection.getId().toInt())
            }

            sessionStorageService.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
        }
    }

    /**
     * Returns a new list built from the map at call time, skipping entries without a connection.
     * The list is empty when the storage service is missing.
     */
    fun getActiveTerminalConnection(): List<ActiveConnection> {
        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        val list = ArrayList<ActiveConnection>()
        if (sessionStorageService != null) {
            for (i in 0 until sessionStorageService.mTerminalSessions.size()) {
                val key = sessionStorageService.mTerminalSessions.keyAt(i)
                val sessionEntry = sessionStorageService.mTerminalSessions[key]
                val activeConnection = sessionEntry.activeConnection
                if (activeConnection != null) {
                    list.add(activeConnection)
                }
            }
        }

        return list
    }

    /**
     * Ids are returned in the map's index order, and the list is empty when the storage service is
     * missing.
     */
    fun getTerminalSessionIds(): List<Int> {
        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        val ids = ArrayList<Int>()
        if (sessionStorageService != null) {
            for (i in 0 until sessionStorageService.mTerminalSessions.size()) {
                val key = sessionStorageService.mTerminalSessions.keyAt(i)
                ids.add(key)
            }
        }

        return ids
    }

    /**
     * Does nothing when no entry exists under the id. Otherwise the history event and notification
     * removal happen only when the entry has a connection. The close event, history send and
     * deletion always follow, and fromManualDisconnect decides whether the closed notification is
     * sent.
     */
    fun removeTerminalSession(connectionId: Int, fromManualDisconnect: Boolean) {
        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (sessionStorageService != null) {
            val entry = sessionStorageService.mTerminalSessions[connectionId]
            if (entry != null) {
                val connection = entry.activeConnection
                if (connection != null) {
                    val core = CoreHolder.getCore()
                    core.post(HistoryEvent())
                    val notificationHelper = sessionStorageService.mNotificationHelper
                    if (notificationHelper != null) {
                        notificationHelper.removeConnectionNotification(connection, connectionId)
                    }
                }

                val core = CoreHolder.getCore()
                core.post(TerminalCloseEvent(SessionType.Terminal, connectionId))
                DependencyContainer.getInstance().syncServiceHelper.startHistorySend()

                deleteTerminalSession(connectionId, fromManualDisconnect)
            }
        }
    }

    /**
     * An exec session under the id takes precedence over the terminal entry. A session that has
     * not started disconnecting is only asked to disconnect, and removal is left to its callbacks
     * unless disconnect throws. One that already started is cleaned up inline: notification,
     * history send, deletion and close event. A missing entry is ignored.
     */
    fun disconnectTerminalSession(connectionId: Int) {
        val sessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (sessionStorageService == null) {
            failConnectionFlowRequestIfOpened()
            return
        }

        val execSession = sessionStorageService.execSessions[connectionId]
        if (execSession != null) {
            if (!execSession.isDisconnectStarted) {
                try {
                    execSession.disconnect()
                } catch (e: Exception) {
                    Timber.w(e)
                    removeTerminalSession(connectionId, true)
                }
            } else {
                val entry = sessionStorageService.mTerminalSessions[connectionId]
                val connection = entry?.activeConnection
                if (connection != null) {
                    val core = CoreHolder.getCore()
                    core.post(HistoryEvent())
                    val notificationHelper = sessionStorageService.mNotificationHelper
                    if (notificationHelper != null) {
                        notificationHelper.removeConnectionNotification(connection, connectionId)
                    }
                    DependencyContainer.getInstance().syncServiceHelper.startHistorySend()
                }
                execSession.disconnect()

                deleteTerminalSession(connectionId, true)
                val core = CoreHolder.getCore()
                core.post(TerminalCloseEvent(SessionType.Terminal, connectionId))
            }
        } else {
            val entry = sessionStorageService.mTerminalSessions[connectionId]
            if (entry != null) {
                val session = entry.session
                val connection = entry.activeConnection
                if (session != null && !session.isDisconnectStarted) {
                    try {
                        session.disconnect()
                    } catch (e: Exception) {
                        Timber.w(e)
                        removeTerminalSession(connectionId, true)
                    }
                } else {
                    if (connection != null) {
                        val core = CoreHolder.getCore()
                        core.post(HistoryEvent())
                        val notificationHelper = sessionStorageService.mNotificationHelper
                        if (notificationHelper != null) {
                            notificationHelper.removeConnectionNotification(connection, connectionId)
                        }
                        DependencyContainer.getInstance().syncServiceHelper.startHistorySend()
                    }
                    session?.disconnect()

                    deleteTerminalSession(connectionId, true)
                    val core = CoreHolder.getCore()
                    core.post(TerminalCloseEvent(SessionType.Terminal, connectionId))
                }
            }
        }
    }

    companion object {
        private const val TAG = "TerminalSessionHelper"
        /**
         * MOSH_COMMAND and CONNECT_COMMAND are the first two tokens expected in the Mosh server
         * reply. The POSITION constants give the token indexes, and SPLIT_SIZE is the exact token
         * count required.
         */
        private const val MOSH_COMMAND = "MOSH"
        private const val CONNECT_COMMAND = "CONNECT"
        /**
         * Reason code sent to analytics for every disconnect that reaches onDisconnect.
         */
        private const val DISCONNECT_REASON_BY_USER = 64

        private const val COMMAND_MOSH_POSITION = 0
        private const val COMMAND_CONNECT_POSITION = 1
        private const val COMMAND_PORT_POSITION = 2
        private const val COMMAND_KEY_POSITION = 3
        private const val COMMAND_MOSH_SPLIT_SIZE = 4

        /**
         * Exact key length, in characters, required in the Mosh server reply.
         */
        private const val COMMAND_KEY_LENGTH = 22

        /**
         * Used when the connection's SSH properties give no Mosh server command.
         */
        const val MOSH_SERVER_COMMAND_DEFAULT = "mosh-server new -s -l LANG=en_US.UTF-8"

        /**
         * Host that chained connections are redirected to, together with the chain's local port.
         */
        private const val localHostAddress = "127.0.0.1"
    }
}
