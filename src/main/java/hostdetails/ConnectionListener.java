package hostdetails;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;

import app.di.DependencyContainer;
import app.util.CoreHolder;

/**
 * Carries out the actions of the history list: connecting to an entry, turning it into a host,
 * opening it and deleting entries.
 */
public class ConnectionListener {

    private final listeners.ConnectionListener listener;

    public ConnectionListener(listeners.ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect(UsedHost host) {
        listener.onConnect(host);
    }

    public void addToHost(UsedHost host) {
        listener.onEditConnection(host);
    }

    public void open(UsedHost host, long id) {
        listener.onUsedHostClicked(host);
    }

    /**
     * Each id is a local id of a history row. With sync on the rows are marked deleted and a
     * user's deletion is pushed to the server; without sync they are removed.
     */
    public void deleteConnections(long[] ids, boolean isUserAction) {
        HistoryApiAdapter historyApiAdapter = DependencyContainer.getInstance().getHistoryApiAdapter();
        for (long id : ids) {
            historyApiAdapter.deleteItemByLocalId(id);
        }
        if (isUserAction) {
            DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
        }
        CoreHolder.getCore().post(new HistoryEvent());
    }
}
