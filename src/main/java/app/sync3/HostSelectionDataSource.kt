package app.sync3

import app.hosts.GroupItem
import app.hosts.HostContainer
import app.hosts.ListItem
import app.hosts.SortTypes
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Host
import java.util.Locale

/**
 * The rows of the host picker of the chain editor, from the stored groups and hosts.
 */
class HostSelectionDataSource(
    private val groupDbAdapter: GroupDBAdapter,
    private val hostsRepository: HostDbRepository
) {

    /**
     * Without search words: the groups in the group with groupId (null for the top level) by title,
     * then the hosts in it. With search words: the groups whose title, and the hosts whose alias or
     * address, hold every word, ignoring case, from any group. Hosts are in the hosts list's stored
     * sort order. Hosts whose local id is in excludedHostIds are left out, and so are groups and
     * hosts of another vault than vaultId when it is not null. Each group carries the count of the
     * offered hosts it holds at any depth.
     */
    fun getItems(
        groupId: Long?,
        vaultId: Long?,
        excludedHostIds: LongArray,
        searchWords: List<String>
    ): List<ListItem> {
        val searching = searchWords.isNotEmpty()
        val vaultGroups = groupDbAdapter.itemListWhichNotDeleted
            .filter { vaultId == null || it.encryptedWith == vaultId }
        val offeredHosts = hostsRepository.hosts
            .filter { vaultId == null || it.encryptedWith == vaultId }
            .filter { it.id !in excludedHostIds }
        val groups = vaultGroups
            .filter { if (searching) matches(searchWords, it.title) else it.parentGroupId == groupId }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.title ?: "" })
        for (group in groups) {
            group.countAllNestedHosts = countNestedHosts(group.idInDatabase, vaultGroups, offeredHosts)
        }
        val hosts = offeredHosts
            .filter {
                if (searching) {
                    matches(searchWords, it.alias, it.host)
                } else {
                    it.group?.idInDatabase == groupId
                }
            }
            .map { HostContainer(it) }
        SortTypes.sortAlt(hosts)
        return groups.map { GroupItem(it) } + hosts
    }

    /**
     * The offered hosts in the group with this id and in its groups at any depth.
     */
    private fun countNestedHosts(groupId: Long, groups: List<GroupDBModel>, hosts: List<Host>): Int =
        hosts.count { it.group?.idInDatabase == groupId } +
            groups.filter { it.parentGroupId == groupId }.sumOf { countNestedHosts(it.idInDatabase, groups, hosts) }

    private fun matches(searchWords: List<String>, vararg texts: String?): Boolean =
        searchWords.all { word ->
            texts.any { text ->
                text != null && text.lowercase(Locale.ROOT).contains(word.lowercase(Locale.ROOT))
            }
        }
}
