package labels;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;

/**
 * Deletes saved hosts. A host the server knows stays as a row marked deleted until the next sync
 * sends the deletion; a host never synced is removed at once.
 */
public class HostLabels {

    private final HostsDBAdapter hostsDBAdapter;

    public HostLabels(HostsDBAdapter hostsDBAdapter) {
        this.hostsDBAdapter = hostsDBAdapter;
    }

    /**
     * The name a host is shown by: its alias, or its address when it has none.
     */
    public static String hostLabel(Host host) {
        return host.getHeaderText();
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
