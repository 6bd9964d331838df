package qg

import app.hosts.GroupItem
import app.hosts.HostContainer
import app.hosts.ListItem
import app.sync3.HostSelectionDataSource
import com.server.auditor.ssh.client.app.TermiusStorage
import sorting.SortOrder

/**
 * Keeps what the host picker shows (the open group, the vault, the hosts to leave out, the search
 * words) and sends the rows to the listener whenever one of them changes.
 */
class HostSelectionInteractor(
    private val dataSource: HostSelectionDataSource,
    private val listener: Listener
) {

    interface Listener {
        /** The group with this local id is to be opened. */
        fun selectHost(id: Long)

        /** The host with this local id was picked. */
        fun showHostSelected(id: Long)

        fun showHostList(hostList: List<ListItem>)
    }

    private var excludedHostIds = LongArray(0)
    private var groupId: Long? = null
    private var vaultId: Long? = null
    private var searchWords: List<String> = emptyList()
    private var items: List<ListItem> = emptyList()

    /**
     * Shows the group with groupId, the top level for null or -1.
     */
    fun applySelection(excludedHostIds: LongArray, groupId: Long?, vaultId: Long?) {
        this.excludedHostIds = excludedHostIds
        this.groupId = topLevelAsNull(groupId)
        this.vaultId = vaultId
        reload()
    }

    /**
     * Blank words are dropped; no words at all ends the search.
     */
    fun filterHosts(searchWords: Array<String>) {
        this.searchWords = searchWords.map { it.trim() }.filter { it.isNotEmpty() }
        reload()
    }

    /**
     * The order is stored as the hosts list's sort order, which the rows follow.
     */
    fun sortHosts(sortOrder: SortOrder) {
        TermiusStorage.getInstance().preferences.edit().putString("hosts_sort_type", sortOrder.name).apply()
        reload()
    }

    /**
     * The row at this position was tapped: a group opens, a host is picked. A tap made while another
     * group than the listed one (groupId) is open is ignored, since its position is stale.
     */
    fun loadHostsPage(position: Int, groupId: Long?) {
        if (topLevelAsNull(groupId) != this.groupId) {
            return
        }
        when (val item = items.getOrNull(position)) {
            is GroupItem -> listener.selectHost(item.group.idInDatabase)
            is HostContainer -> listener.showHostSelected(item.host.id)
            else -> Unit
        }
    }

    private fun reload() {
        items = dataSource.getItems(groupId, vaultId, excludedHostIds, searchWords)
        listener.showHostList(items)
    }

    private fun topLevelAsNull(groupId: Long?): Long? = if (groupId == -1L) null else groupId
}
