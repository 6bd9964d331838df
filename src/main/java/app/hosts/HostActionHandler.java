/*
 * Handles actions on hosts in the list. A single-item action looks the host up and passes it to
 * the subclass. Batch actions remove each id through deleter, report it, send a null id and start
 * a full sync. toggleConnection ends a live terminal session for a host or opens its last session,
 * then sends a null id; with no connection it returns the original id instead.
 */
package app.hosts;

import android.content.Context;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;

import actions.ConnectionActionHandler;
import actions.ItemActionListener;
import app.di.DependencyContainer;
import app.sync3.HostDbRepository;
import labels.HostLabels;
import terminal.TerminalConnectionHolder;

public abstract class HostActionHandler implements ItemActionListener {
    private Context context;
    private final IdCallback idCallback;
    private final ResultCallback resultCallback;
    private final ConnectionActionHandler connectionHandler;
    private HostDbRepository hostProvider;
    private final HostLabels deleter;

    public HostActionHandler(
        Context context,
        IdCallback idProvider,
        ResultCallback resultProvider,
        HostLabels deleter,
        ConnectionActionHandler connectionHandler,
        HostDbRepository hostProvider
    ) {
        this.context = context;
        this.idCallback = idProvider;
        this.resultCallback = resultProvider;
        this.deleter = deleter;
        this.connectionHandler = connectionHandler;
        this.hostProvider = hostProvider;
    }

    /**
     * Returns the id of the last session for this host whose holder exists and is connected,
     * or null.
     */
    private Long findActiveConnectionId(Host host) {
        Long activeConnectionId = null;

        for (ActiveConnection terminalConnection : SessionManager.getInstance().getActiveTerminalConnection()) {
            // Connections whose host id is null are skipped, so they never match.
            if (terminalConnection.getHostId() != null && terminalConnection.getHostId().equals(host.getId())) {
                TerminalConnectionHolder connectionHolder = SessionManager.getInstance().
                    getTerminalConnectionHolder((int) terminalConnection.getId());

                // A session counts only when its holder and connection both exist and report
                // connected.
                if (connectionHolder != null && connectionHolder.getConnection() != null &&
                    connectionHolder.getConnection().isConnected()) {
                    activeConnectionId = terminalConnection.getId();
                }
            }
        }

        return activeConnectionId;
    }

    @Override
    public void onItemsAction(long[] ids, boolean isSelected) {
        for (long id : ids) {
            // Entries equal to -1 are skipped. Each other id is removed, then reported to
            // resultCallback, before the single null id and the full sync.
            if (id != -1) {
                deleter.remove((int) id);
                resultCallback.onResultReady(id);
            }
        }

        idCallback.onIdReady(null);
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onItemAction(long id) {
        // Ids with no stored host are ignored, so onHostAction always receives a non-null host.
        Host host = hostProvider.getHostById(id);
        if (host != null) {
            onHostAction(id, host);
        }
    }

    public void connect(Connection connection) {
        connectionHandler.handle(connection);
    }

    public void toggleConnection(Connection connection, long originalId) {
        // With no connection, originalId goes back through idCallback and no session is touched.
        if (connection == null) {
            idCallback.onIdReady(originalId);
        } else {
            Long activeConnectionId = null;

            // Only Host connections are checked for a live session; any other Connection always
            // goes to openLastActiveTerminalSession.
            if (connection instanceof Host) {
                activeConnectionId = findActiveConnectionId((Host) connection);
            }

            // A matching session that is connected is ended; otherwise the last active session
            // is opened.
            if (activeConnectionId != null) {
                SessionManager.getInstance().disconnectTerminalSession(connection);
            } else {
                TerminalConnectionManager.openLastActiveTerminalSession(context, connection);
            }

            idCallback.onIdReady(null);
        }
    }

    /**
     * Uses the same removal loop as onItemsAction, but ends after the null id without starting a
     * full sync.
     */
    public void deleteItems(long[] ids) {
        for (long id : ids) {
            if (id != -1) {
                deleter.remove((int) id);
                resultCallback.onResultReady(id);
            }
        }

        idCallback.onIdReady(null);
    }

    public abstract void onHostAction(long id, Host host);

    public abstract void onFinished();

    public interface IdCallback {
        void onIdReady(Long id);
    }

    public interface ResultCallback {
        void onResultReady(Long id);
    }
}
