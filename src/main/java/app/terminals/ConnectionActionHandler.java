/*
 * Carries out session actions for a connections list. It disconnects terminal sessions through the
 * shared SessionManager, starts a connection again as a new session, opens an active session's
 * terminal, and passes edit and delete requests to a listener. Each action that changes the set of
 * sessions posts a ConnectionsUpdatedEvent through CoreHolder's core afterwards.
 */
package app.terminals;

import android.content.Context;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.models.connections.Connection;

import listeners.ConnectionListener;
import actions.SessionActions;

import app.util.CoreHolder;

import events.ConnectionsUpdatedEvent;

public class ConnectionActionHandler implements SessionActions {

    private final ConnectionListener listener;
    private final Context context;

    public ConnectionActionHandler(Context context,
                                   ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Callers hold session ids as long, but the session manager takes int, so the id is narrowed
     * by a cast and any value outside int range would wrap.
     */
    private void disconnectSession(long connectionId) {
        SessionManager.getInstance().disconnectTerminalSession((int) connectionId);
    }

    @Override
    public void disconnectSessions(long[] ids, boolean isUserAction) {
        // A single update event is posted after the whole batch, not one per id, and it is still
        // posted when the array is empty.
        for (long id : ids) {
            disconnectSession(id);
        }

        CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
    }

    @Override
    public void onSessionClosed(long id) {
        CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
    }

    public void onEditConnection(Connection connection) {
        listener.onEditConnection(connection);
    }

    public void onDeleteConnection(Connection connection) {
        listener.onDeleteConnection(connection);
    }

    /**
     * The request uses a clone with its UUID cleared, so the caller's connection keeps its UUID
     * and the enqueued session carries none.
     */
    public void connectAgain(Connection connection) {
        Connection connectionClone = connection.cloneConnection();
        connectionClone.setUUID(null);
        TerminalConnectionManager.enqueueStartTerminalSession(connectionClone);
        CoreHolder.getCore().post(new ConnectionsUpdatedEvent());
    }

    /**
     * The session is found by id alone, narrowed to int in the same way as in disconnectSession.
     */
    public void openTerminalSession(Connection connection, long id) {
        TerminalConnectionManager.openActiveTerminalSession(context, (int) id);
    }
}
