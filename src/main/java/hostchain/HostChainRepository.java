package hostchain;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.sync3.HostDbRepository;

/**
 * Reads and writes host chains. A chain_hosts row keeps the local ids of the chain's hosts as a
 * JSON array, in chain order.
 */
public class HostChainRepository {
    private final ChainHostsDBAdapter chainHostsDBAdapter;
    private final ApiAdapterAbstract<ChainHostsDBModel> chainHostsApiAdapter;
    private final HostDbRepository hostDbRepository;

    public HostChainRepository(ChainHostsDBAdapter chainHostsDBAdapter, HostDbRepository hostDbRepository) {
        this.chainHostsDBAdapter = chainHostsDBAdapter;
        this.chainHostsApiAdapter = new ApiAdapterAbstract<ChainHostsDBModel>(chainHostsDBAdapter) {
        };
        this.hostDbRepository = hostDbRepository;
    }

    /**
     * Null when no chain has this local id or the chain is marked deleted. Hosts deleted since the
     * chain was saved are left out of it.
     */
    public ChainingHost getChain(long chainId) {
        ChainHostsDBModel model = chainHostsDBAdapter.getItemByLocalId(chainId);
        if (model == null || model.getStatus() == SyncableModel.STATUS_DELETED) {
            return null;
        }
        List<Host> hosts = new ArrayList<>();
        for (long hostId : parseHostIds(model.getChainigHosts())) {
            Host host = hostDbRepository.getHostById(hostId);
            if (host != null) {
                hosts.add(host);
            }
        }
        return new ChainingHost(chainId, hosts);
    }

    /**
     * Stores the hosts, in order, as the chain with this local id, or as a new chain when the id is
     * null or not stored, and marks the row for sync. Returns the chain's local id.
     */
    public long saveChain(Long chainId, List<Host> hosts) {
        JSONArray hostIds = new JSONArray();
        for (Host host : hosts) {
            hostIds.put(host.getId());
        }
        ChainHostsDBModel model = chainId != null ? chainHostsDBAdapter.getItemByLocalId(chainId) : null;
        if (model == null || model.getStatus() == SyncableModel.STATUS_DELETED) {
            return chainHostsApiAdapter.postItem(new ChainHostsDBModel(hostIds.toString()));
        }
        model.setChainigHosts(hostIds.toString());
        chainHostsApiAdapter.putItem(model);
        return model.getIdInDatabase();
    }

    /**
     * An empty or unreadable value is an empty chain.
     */
    private static List<Long> parseHostIds(String chainigHosts) {
        List<Long> hostIds = new ArrayList<>();
        if (chainigHosts == null || chainigHosts.isEmpty()) {
            return hostIds;
        }
        try {
            JSONArray array = new JSONArray(chainigHosts);
            for (int i = 0; i < array.length(); i++) {
                hostIds.add(array.getLong(i));
            }
        } catch (JSONException e) {
            hostIds.clear();
        }
        return hostIds;
    }
}
