package com.valmenex.termius.libtermius.wrappers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.SparseArray;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.sessions.portforwarding.PortForwardingSession;
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.terminal.scheme.TerminalSchemeRegistry;
import app.util.CoreHolder;
import connectionstate.ConnectionStatus;
import emulation.EmulatorSettings;
import events.ConnectionsUpdatedEvent;
import listeners.SessionCreatedListener;
import params.SessionParameters;
import sessions.TerminalSessionEntry;
import sessionstate.SessionStateListener;
import snippets.SnippetExecutionResult;
import terminal.TerminalConnectionHolder;
import terminal.TerminalSession;

/**
 * Gives the screens the app's terminal and port forwarding sessions, which the session storage
 * service keeps, and starts and closes terminal sessions through the terminal session helper and
 * port forwarding sessions through the port forwarding session helper.
 * Until the service is bound there are no sessions.
 */
public class SessionManager {

    private static final int DEFAULT_ROWS = 24;
    private static final int DEFAULT_COLUMNS = 80;
    private static final int DEFAULT_SCROLLBACK = 1000;

    private static SessionManager instance;

    public SessionStorageService mSessionStorageService;

    private int lastSessionId;

    private TerminalSessionHelper terminalSessionHelper;

    private final ExecSessionHelper execSessionHelper = new ExecSessionHelper();

    private PortForwardingSessionHelper portForwardingSessionHelper;

    private final StringBuilder sessionsRaceLogger = new StringBuilder();

    private final Map<Connection, IntConsumer> sessionStartedListeners = new IdentityHashMap<>();

    private final Set<Integer> sessionsShownWhereStarted = ConcurrentHashMap.newKeySet();

    private final SparseArray<SnippetExecutionResult> snippetExecutionResults = new SparseArray<>();

    private final List<SshNavigationDrawerActivity.IntentHandler> intentHandlers = new ArrayList<>();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof SessionStorageService.LocalBinder) {
                mSessionStorageService = ((SessionStorageService.LocalBinder) binder).getService();
                CoreHolder.getCore().post(new OnSessionStorageServiceConnectedEvent());
                startQueuedTerminalSessions();
                startQueuedPFSessions();
                runQueuedIntentHandlers();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSessionStorageService = null;
        }
    };

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Returns whether the binding was requested; the service is reached once it connects.
     */
    public boolean bindService(Context context) {
        Intent intent = new Intent(context, SessionStorageService.class);
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        context.unbindService(serviceConnection);
        mSessionStorageService = null;
    }

    public boolean isSessionStorageServiceNull() {
        return mSessionStorageService == null;
    }

    public List<Integer> getTerminalSessionIds() {
        return keysOf(mSessionStorageService != null ? mSessionStorageService.mTerminalSessions : null);
    }

    public List<Integer> getPFSessionsIds() {
        return keysOf(mSessionStorageService != null ? mSessionStorageService.mPortForwardingSessions : null);
    }

    public List<ActiveConnection> getActiveTerminalConnection() {
        List<ActiveConnection> connections = new ArrayList<>();
        if (mSessionStorageService != null) {
            SparseArray<TerminalSessionEntry> sessions = mSessionStorageService.mTerminalSessions;
            for (int i = 0; i < sessions.size(); i++) {
                connections.add(sessions.valueAt(i).getActiveConnection());
            }
        }
        return connections;
    }

    /**
     * The connection of the terminal session with this id, or null when it is not open.
     */
    public ActiveConnection getActiveConnection(int id) {
        TerminalSessionEntry entry = mSessionStorageService != null ? mSessionStorageService.mTerminalSessions.get(id) : null;
        return entry != null ? entry.getActiveConnection() : null;
    }

    /**
     * The listener gets the session id once the session of this queued connection is opened.
     */
    public void setSessionStartedListener(Connection connection, IntConsumer listener) {
        sessionStartedListeners.put(connection, listener);
    }

    /**
     * The terminal page that started this session shows it, so the connection flow opens no other
     * terminal screen for it.
     */
    public void setShownWhereStarted(int sessionId) {
        sessionsShownWhereStarted.add(sessionId);
    }

    public boolean isShownWhereStarted(int sessionId) {
        return sessionsShownWhereStarted.contains(sessionId);
    }

    /**
     * Closes the terminal session with this id, if it is open; the screens hear of it once it has
     * ended.
     */
    public void disconnectTerminalSession(int id) {
        getTerminalSessionHelper().disconnectTerminalSession(id);
    }

    /**
     * Closes every terminal session opened for the saved host this connection is.
     */
    public void disconnectTerminalSession(Connection connection) {
        getTerminalSessionHelper().disconnectTerminalSession(connection);
    }

    /**
     * The running terminal session with this id (its screen is getEmulator()), or null when there
     * is none yet or no longer.
     */
    public TerminalSession getTerminalSession(int id) {
        TerminalSessionEntry entry = mSessionStorageService != null ? mSessionStorageService.mTerminalSessions.get(id) : null;
        return entry != null ? entry.getSession() : null;
    }

    /**
     * Keeps the connection as a new terminal session, connecting, under a new id. Session ids count
     * up from 1 and are not reused while the app runs. Returns -1 while the service is not bound.
     */
    /**
     * How the snippet run on the session ended; null when no snippet ran on it.
     */
    public SnippetExecutionResult getSnippetExecutionResult(int id) {
        return snippetExecutionResults.get(id);
    }

    /**
     * An id that no terminal session has, for a session the service does not keep, such as an
     * SFTP session; its connection attempt goes through the connection flow under this id.
     */
    public int allocateNextSftpSessionId() {
        return ++lastSessionId;
    }

    public int allocateNextTerminalSessionId(Integer chainedSessionId, Connection connection) {
        if (mSessionStorageService == null) {
            return -1;
        }
        int sessionId = ++lastSessionId;
        ActiveConnection activeConnection = new ActiveConnection(sessionId, connection);
        if (activeConnection.getUuid() == null) {
            activeConnection.setUUID(UUID.randomUUID().toString());
        }
        if (chainedSessionId != null) {
            activeConnection.getSafeSshProperties().setHostChainSessionId(chainedSessionId);
        }
        mSessionStorageService.mTerminalSessions.put(sessionId, new TerminalSessionEntry(activeConnection));
        CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
        return sessionId;
    }

    /**
     * Opens the host chain that the attempt of these options goes through, as a session of its own
     * under a new id: the chain's hosts connect in turn, the first directly and each next one through
     * a local port forwarded over the one before, and the last forwards a local port to the attempt's
     * host, through which the attempt then connects (onChainConnected). The hosts sign in through the
     * connection flow as the attempt; one that fails ends the attempt with its log.
     */
    public void openHostChainSession(SshOptions options, ChainingHost chain) {
        if (mSessionStorageService == null) {
            options.getListener().onCancel();
            return;
        }
        int hostChainSessionId = ++lastSessionId;
        mSessionStorageService.hostChainSessions.put(hostChainSessionId, new ArrayList<>());
        connectChainHost(hostChainSessionId, options, chain.getHostList(), 0, null, 0);
    }

    /**
     * Connects the chain's host at this index, at the local port of the host before it if any, and
     * forwards a local port to the next host, or to the attempt's host after the last.
     */
    private void connectChainHost(int hostChainSessionId, SshOptions options, List<Host> hosts, int index,
                                  String address, int port) {
        List<BaseSession> sessions = mSessionStorageService != null
                ? mSessionStorageService.hostChainSessions.get(hostChainSessionId) : null;
        if (sessions == null) {
            return;
        }
        Host host = hosts.get(index);
        TerminalConnectionManager.mergeGroupConfig(host);
        ActiveConnection hop = new ActiveConnection(host.cloneConnection());
        if (address != null) {
            hop.setHost(address);
            hop.getSafeSshProperties().setPort(port);
            hop.setMetaHostAddress(host.getHost());
            hop.setMetaPort(String.valueOf(host.getSafeSshProperties().getPortOrDefaultValue()));
        }
        boolean last = index == hosts.size() - 1;
        Connection next = last ? options.getConnection() : hosts.get(index + 1);
        SshOptions hopOptions = new SshOptions(hop, options.getListener(), options.getId(), true);
        PortForwardingSession session = new PortForwardingSession(++lastSessionId, hopOptions,
                PortForwardingSession.TYPE_LOCAL, null, 0, next.getHost(), next.getSafeSshProperties().getPortOrDefaultValue());
        hopOptions.setSession(session);
        sessions.add(session);
        session.setOnSessionStateChangedListener(new SessionStateListener() {
            @Override
            public void onConnect() {
                if (getActiveConnection(options.getId()) == null) {
                    closeHostChainSession(hostChainSessionId);
                } else if (last) {
                    options.getListener().onChainConnected(hostChainSessionId, session.getLocalPort());
                } else {
                    connectChainHost(hostChainSessionId, options, hosts, index + 1, "127.0.0.1", session.getLocalPort());
                }
            }

            @Override
            public void onFailed(int status, int exitStatus, String errorMessage) {
                sessions.remove(session);
                hopOptions.onFailed(LoggingUtils.Formatting.formatEntries(session.getConnectionLogger().getLogs()));
                closeHostChainSession(hostChainSessionId);
                dropUnbuiltSession(options.getId());
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void onMetadataUpdate() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }
        });
        session.connect();
    }

    /**
     * Closes the host chain with this id: its hosts' forwards and SSH connections end.
     */
    public void closeHostChainSession(int hostChainSessionId) {
        List<BaseSession> sessions = mSessionStorageService != null
                ? mSessionStorageService.hostChainSessions.get(hostChainSessionId) : null;
        if (sessions != null) {
            mSessionStorageService.hostChainSessions.remove(hostChainSessionId);
            for (BaseSession session : sessions) {
                session.disconnect();
            }
        }
    }

    public synchronized TerminalSessionHelper getTerminalSessionHelper() {
        if (terminalSessionHelper == null) {
            terminalSessionHelper = new TerminalSessionHelper();
            terminalSessionHelper.sessionsRaceLogger = sessionsRaceLogger;
        }
        return terminalSessionHelper;
    }

    public ExecSessionHelper getExecSessionHelper() {
        return execSessionHelper;
    }

    /**
     * Names the bound service instance, for the race log.
     */
    public String getSessionStorageServiceString() {
        return String.valueOf(mSessionStorageService);
    }

    /**
     * The terminal session with this id, or null when it is not open.
     */
    public TerminalConnectionHolder getTerminalConnectionHolder(int id) {
        TerminalSessionEntry entry = mSessionStorageService != null ? mSessionStorageService.mTerminalSessions.get(id) : null;
        return entry != null ? new TerminalConnectionHolder(entry) : null;
    }

    /**
     * The port forwarding session of the rule with this id, or null when it is not running.
     */
    public ActiveConnection getPFSessionById(long ruleId) {
        return mSessionStorageService != null ? mSessionStorageService.mPortForwardingSessions.get((int) ruleId) : null;
    }

    /**
     * Stops the port forwarding session of the rule with this id, if it is running: its port is
     * closed and so is its SSH connection.
     */
    public void disconnectPFSession(long ruleId) {
        if (getPFSessionById(ruleId) != null) {
            BaseSession session = mSessionStorageService.pfSessions.get((int) ruleId);
            mSessionStorageService.mPortForwardingSessions.remove((int) ruleId);
            if (session != null) {
                session.disconnect();
            }
            CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
        }
    }

    /**
     * Queues the rule; its port forwarding session is opened as soon as the session storage
     * service is bound, at once if it already is.
     */
    public void startPFSession(RuleDBModel rule) {
        NewConnectionFlowQueue.INSTANCE.enqueuePFRule(rule);
        startQueuedPFSessions();
    }

    /**
     * Opens a port forwarding session, keyed by the rule id, for every queued rule whose host is
     * stored: it connects to the host (asking through the connection flow what it lacks) and then
     * forwards. The rule counts as running from now until it fails or is stopped. A rule that is
     * already running is left as it is.
     */
    private void startQueuedPFSessions() {
        if (mSessionStorageService == null) {
            return;
        }
        boolean started = false;
        RuleDBModel rule;
        while ((rule = NewConnectionFlowQueue.INSTANCE.pollPFRule()) != null) {
            int ruleId = (int) rule.getIdInDatabase();
            Host host = rule.getHostId() != null
                    ? DependencyContainer.getInstance().getHostsRepository().getHostById(rule.getHostId())
                    : null;
            if (host == null || mSessionStorageService.mPortForwardingSessions.get(ruleId) != null) {
                continue;
            }
            TerminalConnectionManager.mergeGroupConfig(host);
            ActiveConnection activeConnection = new ActiveConnection(ruleId, host);
            activeConnection.setConnectionStatus(ConnectionStatus.connecting);
            mSessionStorageService.mPortForwardingSessions.put(ruleId, activeConnection);
            started = true;
            getPortForwardingSessionHelper().createPortForwardingSession(rule, host, ++lastSessionId,
                    new SessionCreatedListener() {
                        @Override
                        public void onSessionConnectFailed(int code) {
                            removePFSession(ruleId, activeConnection);
                        }

                        @Override
                        public void onSessionConnected(BaseSession session) {
                            activeConnection.setConnectionStatus(ConnectionStatus.success);
                            CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
                        }

                        @Override
                        public void onSessionDisconnected(BaseSession session) {
                            removePFSession(ruleId, activeConnection);
                        }
                    });
        }
        if (started) {
            CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
        }
    }

    /**
     * The rule no longer runs, unless it was started again meanwhile.
     */
    private void removePFSession(int ruleId, ActiveConnection activeConnection) {
        if (mSessionStorageService != null && mSessionStorageService.mPortForwardingSessions.get(ruleId) == activeConnection) {
            mSessionStorageService.mPortForwardingSessions.remove(ruleId);
            CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
        }
    }

    public synchronized PortForwardingSessionHelper getPortForwardingSessionHelper() {
        if (portForwardingSessionHelper == null) {
            portForwardingSessionHelper = new PortForwardingSessionHelper();
        }
        return portForwardingSessionHelper;
    }

    public void disconnectAllTerminalSessions() {
        getTerminalSessionHelper().disconnectAllTerminalSessions();
    }

    /**
     * Starts a terminal session for every queued connection, once the service is bound: each is
     * kept under a new session id and connects through the terminal session helper. The connection
     * flow asks the user what the connection lacks; the session's started listener gets the id once
     * it has connected.
     */
    public void startQueuedTerminalSessions() {
        if (mSessionStorageService == null) {
            return;
        }
        Connection connection;
        while ((connection = NewConnectionFlowQueue.INSTANCE.pollTerminalConnection()) != null) {
            int sessionId = allocateNextTerminalSessionId(null, connection);
            IntConsumer startedListener = sessionStartedListeners.remove(connection);
            NewConnectionFlowQueue.INSTANCE.onTerminalSessionStarted(sessionId);
            getTerminalSessionHelper().createTerminalSession(getActiveConnection(sessionId),
                    sessionParametersOf(connection), sessionId, new SessionCreatedListener() {
                        @Override
                        public void onSessionConnectFailed(int code) {
                            dropUnbuiltSession(sessionId);
                        }

                        @Override
                        public void onSessionConnected(BaseSession session) {
                            NewConnectionFlowQueue.INSTANCE.onTerminalSessionConnected(sessionId);
                            if (startedListener != null) {
                                startedListener.accept(session.getId());
                            }
                        }

                        @Override
                        public void onSessionDisconnected(BaseSession session) {
                        }
                    }, false);
        }
    }

    /**
     * Runs one command on the connection's host over SSH, as an exec session under a new session id;
     * the connection flow asks the user what the connection lacks (host key, password), as it does for
     * a terminal session, and its question goes once the connection is made. A connection that fails
     * stays in the flow with the command's message as its log, to retry or dismiss. Returns the
     * session id, or -1 while the session storage service is not bound.
     */
    public int startExecSession(Connection connection, StartMoshExecCommand command) {
        if (mSessionStorageService == null) {
            return -1;
        }
        int sessionId = ++lastSessionId;
        StartMoshExecCommand flowCommand = new StartMoshExecCommand(command.getCommand(), command.isCollectOutput(),
                command.getOnResponse(), (execStatus, exitCode, message) -> {
                    InfoActivityRequest request = ServiceLocator.getConnectionFlowManager().getRequest(sessionId);
                    if (request != null && request.getState() != InfoActivityRequest.State.FAILED) {
                        request.getSshOptions().onFailed(message);
                    }
                    command.getOnExit().onExit(execStatus, exitCode, message);
                });
        execSessionHelper.createExecSession(connection, flowCommand, sessionId, new SessionCreatedListener() {
            /**
             * A connection refused before it started (no address, a bad port) runs no command, so
             * the command hears of it here; a session that started hears of it from the session.
             */
            @Override
            public void onSessionConnectFailed(int code) {
                if (mSessionStorageService != null && mSessionStorageService.execSessions.get(sessionId) == null) {
                    InfoActivityRequest request = ServiceLocator.getConnectionFlowManager().getRequest(sessionId);
                    command.getOnExit().onExit(BaseSession.STATUS_EXEC_FAILED, code, request != null ? request.getErrorLog() : null);
                }
            }

            @Override
            public void onSessionConnected(BaseSession session) {
                InfoActivityRequest request = ServiceLocator.getConnectionFlowManager().getRequest(sessionId);
                if (request != null) {
                    request.getSshOptions().onSuccess();
                }
            }

            @Override
            public void onSessionDisconnected(BaseSession session) {
            }
        }, sessionParametersOf(connection));
        return sessionId;
    }

    /**
     * A session that failed before its terminal was built leaves no entry behind.
     */
    private void dropUnbuiltSession(int sessionId) {
        TerminalSessionEntry entry = mSessionStorageService != null ? mSessionStorageService.mTerminalSessions.get(sessionId) : null;
        if (entry != null && entry.getSession() == null) {
            entry.getActiveConnection().setConnectionStatus(ConnectionStatus.failed);
            getTerminalSessionHelper().removeTerminalSession(sessionId, false);
        }
    }

    /**
     * The name of the colour scheme a session of this connection shows: the host's own, else the
     * one of the settings.
     */
    public static String colorSchemeOf(Connection connection) {
        String own = connection != null ? connection.getColorScheme() : null;
        return own != null ? own : TermiusStorage.getInstance().getPreferences()
                .getString("color_scheme_settings", TerminalSchemeRegistry.getDefaultScheme().getName());
    }

    /**
     * The terminal settings a new session starts with: 80x24 until a screen resizes it, the
     * colour scheme of colorSchemeOf, and the emulation type, scrollback and bell of the settings.
     */
    static SessionParameters sessionParametersOf(Connection connection) {
        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
        int scrollback;
        try {
            scrollback = Integer.parseInt(preferences.getString("sizeBackBuffer", String.valueOf(DEFAULT_SCROLLBACK)));
        } catch (NumberFormatException e) {
            scrollback = DEFAULT_SCROLLBACK;
        }
        return new SessionParameters(DEFAULT_ROWS, DEFAULT_COLUMNS, 0, 0, colorSchemeOf(connection),
                preferences.getString("emulation_type", "xterm-256color"), scrollback,
                new EmulatorSettings(scrollback, preferences.getBoolean("bell_settings", true)),
                0, false, true, preferences.getBoolean("autocompleteEnable", true));
    }

    private static List<Integer> keysOf(SparseArray<?> sessions) {
        List<Integer> ids = new ArrayList<>();
        if (sessions != null) {
            for (int i = 0; i < sessions.size(); i++) {
                ids.add(sessions.keyAt(i));
            }
        }
        return ids;
    }

    /**
     * Posted on the app event bus when the session storage service has been bound.
     */
    public static class OnSessionStorageServiceConnectedEvent {
    }

    /**
     * Runs the handler once the session storage service is bound, at once if it already is.
     */
    public void enqueueIntentHandler(SshNavigationDrawerActivity.IntentHandler handler) {
        intentHandlers.add(handler);
        runQueuedIntentHandlers();
    }

    private void runQueuedIntentHandlers() {
        if (mSessionStorageService == null) {
            return;
        }
        while (!intentHandlers.isEmpty()) {
            intentHandlers.remove(0).handleIntent();
        }
    }
}
