/*
 * Forwards connect and host-selection events to a Callback, and deletes known hosts through the
 * sync API adapter. Both adapters come from DependencyContainer when the object is built. A delete
 * notifies the callback and then starts a full sync.
 */
package app.knownhosts.ui;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;

import app.di.DependencyContainer;

public class KnownHostsActions {
    private KnownHostsDBAdapter knownHostsDb;
    private KnownHostsApiAdapter knownHostsApi;
    private final Callback callback;

    public KnownHostsActions(Callback callback) {
        this.callback = callback;
        knownHostsDb = DependencyContainer.getInstance().getKnownHostsDbAdapter();
        knownHostsApi = DependencyContainer.getInstance().getKnownHostsApiAdapter();
    }

    public void onConnect(Connection connection) {
        callback.onConnectionOpened(connection);
    }

    public void onHostSelected(KnownHost host) {
        callback.onHostOpened(host);
    }

    /**
     * The ids are local database ids. Each model is loaded and passed to deleteItem in turn. Only
     * after all of them does onHostsDeleted fire and the full sync start, so an empty array still
     * triggers both.
     */
    public void deleteHosts(long[] ids) {
        for (long id : ids) {
            KnownHostsDBModel model = knownHostsDb.getItemByLocalId(id);
            knownHostsApi.deleteItem(model);
        }

        callback.onHostsDeleted();
        DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    public interface Callback {
        void onHostsDeleted();

        void onConnectionOpened(Connection connection);
        
        void onHostOpened(KnownHost knownHost);
    }
}
