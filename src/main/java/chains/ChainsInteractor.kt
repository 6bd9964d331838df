package chains

import app.sync3.GroupSettingsResolver
import app.sync3.HostDbRepository
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.models.ChainingHost
import hostchain.HostChainRepository

/**
 * Finds the host chain a saved host connects through: its own, or unless ownChainOnly the one its
 * group (or a parent group) sets when the host sets none. The listener hears whether one was found.
 */
class ChainsInteractor(
    private val hostDbRepository: HostDbRepository,
    private val groupDBAdapter: GroupDBAdapter,
    chainHostsDBAdapter: ChainHostsDBAdapter,
    private val listener: ChainListener
) {

    interface ChainListener {
        fun onChainFound(chainingHost: ChainingHost)

        fun onChainDidNotSet()
    }

    private val chains = HostChainRepository(chainHostsDBAdapter, hostDbRepository)

    fun findChainingHost(hostId: Long, ownChainOnly: Boolean): ChainingHost? {
        val host = hostDbRepository.getHostById(hostId)
        var chainId = host?.sshProperties?.hostChainId
        val groupId = host?.group?.idInDatabase
        if (chainId == null && !ownChainOnly && groupId != null && groupDBAdapter.getItemByLocalId(groupId) != null) {
            chainId = GroupSettingsResolver.resolve(groupId)?.hostChainId
        }
        val chain = chainId?.let { chains.getChain(it) }
        if (chain != null && chain.hostList.isNotEmpty()) {
            listener.onChainFound(chain)
        } else {
            listener.onChainDidNotSet()
        }
        return chain
    }
}
