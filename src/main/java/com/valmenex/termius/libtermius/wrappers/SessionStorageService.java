package com.valmenex.termius.libtermius.wrappers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseArray;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.sessions.common.base.SessionStorage;
import com.valmenex.termius.libtermius.SshAgentStorage;

import java.util.ArrayList;
import java.util.List;

import notifications.NotificationHelper;
import notifications.NotificationType;
import sessions.TerminalSessionEntry;
import terminal.TerminalSession;

/**
 * Keeps the open terminal sessions, the exec sessions that run one command for a terminal session,
 * the running port forwarding sessions and the host chains that terminal sessions go through while
 * the app is in use, keyed by session id (port forwarding ones by rule id: the rule's connection and
 * the engine session that forwards; a host chain is the sessions of its hosts), with the keys an SSH
 * agent offers and the sessions' notifications. Screens reach it through SessionManager once it is
 * bound.
 */
public class SessionStorageService extends Service implements SessionStorage {

    public final SparseArray<TerminalSessionEntry> mTerminalSessions = new SparseArray<>();
    public final SparseArray<BaseSession> execSessions = new SparseArray<>();
    public final SparseArray<ActiveConnection> mPortForwardingSessions = new SparseArray<>();
    public final SparseArray<BaseSession> pfSessions = new SparseArray<>();
    public final SparseArray<List<BaseSession>> hostChainSessions = new SparseArray<>();
    public final SshAgentStorage sshAgentStorage = new SshAgentStorage();
    public NotificationHelper mNotificationHelper;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public SessionStorageService getService() {
            return SessionStorageService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationHelper = new NotificationHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A terminal session built for an id takes that id's entry; a session built for an id that has
     * no entry is not kept.
     */
    @Override
    public void putSession(int id, BaseSession session) {
        TerminalSessionEntry entry = mTerminalSessions.get(id);
        if (entry != null && session instanceof TerminalSession) {
            entry.setSession((TerminalSession) session);
        }
    }

    /**
     * The session with this id connects as this connection from now on; its session, if any, stays.
     */
    public void updateActiveConnection(int id, ActiveConnection connection) {
        TerminalSessionEntry entry = mTerminalSessions.get(id);
        if (entry != null) {
            entry.setActiveConnection(connection);
        } else {
            mTerminalSessions.put(id, new TerminalSessionEntry(connection));
        }
    }

    public void updateNotification(NotificationType type) {
        if (mNotificationHelper == null) {
            return;
        }
        if (type == NotificationType.NOTIFICATION_CONNECTION_CLOSED) {
            List<Integer> open = new ArrayList<>();
            for (int i = 0; i < mTerminalSessions.size(); i++) {
                open.add(mTerminalSessions.keyAt(i));
            }
            mNotificationHelper.retainSessions(open);
        }
    }
}
