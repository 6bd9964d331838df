package com.valmenex.termius.libtermius.wrappers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.SparseArray;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

import app.di.DependencyContainer;
import app.util.CoreHolder;
import connectionstate.ConnectionStatus;
import events.ConnectionsUpdatedEvent;
import events.SessionConnectedEvent;
import sessions.TerminalSessionEntry;
import terminal.TerminalConnectionHolder;

/**
 * Gives the screens the app's terminal and port forwarding sessions, which the session storage
 * service keeps. Until the service is bound there are no sessions.
 */
public class SessionManager {

    private static SessionManager instance;

    public SessionStorageService mSessionStorageService;

    private int lastSessionId;

    private final Map<Connection, IntConsumer> sessionStartedListeners = new IdentityHashMap<>();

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
     * Closes the terminal session with this id, if it is open, and tells the screens.
     */
    public void disconnectTerminalSession(int id) {
        if (mSessionStorageService != null && mSessionStorageService.mTerminalSessions.get(id) != null) {
            mSessionStorageService.mTerminalSessions.remove(id);
            CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
        }
    }

    /**
     * Closes every terminal session opened for the saved host this connection is.
     */
    public void disconnectTerminalSession(Connection connection) {
        for (ActiveConnection activeConnection : getActiveTerminalConnection()) {
            if (activeConnection.getHostId() != null && activeConnection.getHostId().equals(connection.getId())) {
                disconnectTerminalSession((int) activeConnection.getId());
            }
        }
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
     * Stops the port forwarding session of the rule with this id, if it is running.
     */
    public void disconnectPFSession(long ruleId) {
        if (getPFSessionById(ruleId) != null) {
            mSessionStorageService.mPortForwardingSessions.remove((int) ruleId);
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
     * stored. A rule that is already running is left as it is.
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
            mSessionStorageService.mPortForwardingSessions.put(ruleId, new ActiveConnection(ruleId, host));
            started = true;
        }
        if (started) {
            CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
        }
    }

    public void disconnectAllTerminalSessions() {
        for (Integer id : getTerminalSessionIds()) {
            disconnectTerminalSession(id);
        }
    }

    /**
     * Opens a terminal session for every queued connection, once the service is bound. Session
     * ids count up from 1 and are not reused while the service lives.
     */
    public void startQueuedTerminalSessions() {
        if (mSessionStorageService == null) {
            return;
        }
        boolean started = false;
        Connection connection;
        while ((connection = NewConnectionFlowQueue.INSTANCE.pollTerminalConnection()) != null) {
            int sessionId = ++lastSessionId;
            ActiveConnection activeConnection = new ActiveConnection(sessionId, connection);
            if (activeConnection.getUuid() == null) {
                activeConnection.setUUID(UUID.randomUUID().toString());
            }
            mSessionStorageService.mTerminalSessions.put(sessionId, new TerminalSessionEntry(activeConnection));
            activeConnection.setConnectionStatus(ConnectionStatus.success);
            IntConsumer listener = sessionStartedListeners.remove(connection);
            if (listener != null) {
                listener.accept(sessionId);
            }
            CoreHolder.getCore().post(new SessionConnectedEvent(sessionId));
            started = true;
        }
        if (started) {
            CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
        }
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
