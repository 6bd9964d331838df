package labels;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Deletes saved hosts. A host the server knows stays as a row marked deleted until the next sync
 * sends the deletion; a host never synced is removed at once.
 */
public class HostLabels {

    private final HostsDBAdapter hostsDBAdapter;

    public HostLabels(HostsDBAdapter hostsDBAdapter) {
        this.hostsDBAdapter = hostsDBAdapter;
    }

    public void remove(int hostId) {
        HostDBModel host = hostsDBAdapter.getItemByLocalId(hostId);
        if (host == null) {
            return;
        }
        if (host.getIdOnServer() > 0) {
            host.setStatus(SyncableModel.STATUS_DELETED);
            hostsDBAdapter.editByLocalId(hostId, host);
        } else {
            hostsDBAdapter.removeItemByLocalId(hostId);
        }
    }
}
