/*
 * Loads the top-level non-deleted groups and sets on each the number of non-deleted hosts in it
 * and in all its descendant groups. Counting walks the group tree depth-first, with one host-count
 * query and one child-group query per visited group.
 */
package app.sync3

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class GroupHostsUseCase(
    private val groupDBAdapter: GroupDBAdapter,
    private val groupApiAdapter: GroupApiAdapter,
    private val hostsDBAdapter: HostsDBAdapter,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * The result is the group's own host count plus the recursive count of each child, so 2 own
     * hosts with children holding 3 and 0 gives 5.
     */
    fun countHostsRecursively(groupId: Long): Int {
        var count = hostsDBAdapter.getItemsCountWhichNotDeleted(groupId)
        groupDBAdapter.getItemsListByGroupId(groupId)!!.forEach { group ->
            count += countHostsRecursively(group.idInDatabase)
        }
        return count
    }

    suspend fun loadGroupsWithCounts(): List<GroupDBModel> {
        val groups = withContext(ioDispatcher) {
            groupDBAdapter.itemListWhichNotDeleted.filter { it.parentGroupId == null }
        }
        // Counting runs on the same IO dispatcher used for the list.
        withContext(ioDispatcher) {
            groups.forEach { group ->
                group.countAllNestedHosts = countHostsRecursively(group.idInDatabase)
            }
        }
        return groups
    }

    suspend fun getSharedGroups(): List<GroupDBModel> {
        return loadGroupsWithCounts().filter { it.isShared }
    }
}
